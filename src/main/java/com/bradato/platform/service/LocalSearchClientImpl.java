/*
 * Points a search client at an in-process node endpoint rather than an HTTP address, so it takes
 * no credentials and reports no SSL.
 */
package com.bradato.platform.service;

import com.bradato.client.AbstractSearchClient;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.SearchClient;
import com.bradato.sdk.esb.PlatformMessage;

public class LocalSearchClientImpl extends AbstractSearchClient implements SearchClient {

	private static final String NODE_PREFIX = "node://";
	
	@Override
	public void setConnectionCredentials(String username, String password) throws BradatoException {
		// credentials are not used for local searches
	}

	@Override
	public String endpoint(PlatformMessage pm) {
		// Every message resolves to the same fixed receiver; the message is not consulted.
		return NODE_PREFIX + "queryReceiver";
	}

	@Override
	protected boolean isSSL() {
		return false;
	}

}
