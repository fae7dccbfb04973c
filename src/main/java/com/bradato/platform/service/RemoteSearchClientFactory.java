/*
 * Creates a new RemoteSearchClient from the inherited address, port and SSL settings on every
 * getApi call.
 */
package com.bradato.platform.service;

import com.bradato.sdk.client.SearchClient;
import com.bradato.service.HttpTransportClientApiFactory;

public class RemoteSearchClientFactory extends HttpTransportClientApiFactory<SearchClient> {

	@Override
	public SearchClient getApi(Class<SearchClient> clazz) {
		return new RemoteSearchClient(address, port, ssl);
	}

}
