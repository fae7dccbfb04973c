/*
 * Base for client API factories that reach endpoints over HTTP or HTTPS and pass credentials to
 * the transport client.
 */
package com.bradato.service;

import com.bradato.transport.HttpClientTransport;

public abstract class HttpTransportClientApiFactory<T> extends AbstractClientApiFactory<T> {
    
    @Override
    protected String getAddress(String endpoint) {
        return String.format("%s://%s:%d/%s", ssl ? "https" : "http", address, port, endpoint);
    }

    @Override
    public void setAuthParams(AuthParams params)
    {
        HttpClientTransport.instance().resetClient(params.getUsername(), params.getPassword());
    }
}
