/*
 * Search client for a remote HTTP query endpoint. The URL is built once from host, port and SSL
 * flag and returned for every message. Setting credentials resets the shared HTTP transport
 * client.
 */
package com.bradato.platform.service;

import com.bradato.client.AbstractSearchClient;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.transport.HttpClientTransport;

public class RemoteSearchClient extends AbstractSearchClient {

	private final String endpoint;
	private final boolean ssl;
	
	public RemoteSearchClient(String host, int port, boolean ssl){
		this.endpoint = getHttpQueryEndpoint(host, port, ssl);
		this.ssl = ssl;
	}
	
	@Override
	public void setConnectionCredentials(String username, String password) throws BradatoException {
		HttpClientTransport.instance().resetClient(username, password);
	}

	@Override
	public String endpoint(PlatformMessage pm) {
		return endpoint;
	}

	@Override
	protected boolean isSSL() {
		return ssl;
	}
	
	public static String getHttpQueryEndpoint(String host, int port, boolean ssl) {
		return String.format("%s://%s:%d/%s", (ssl ? "https" : "http"), host, port, "query");
	}
}
