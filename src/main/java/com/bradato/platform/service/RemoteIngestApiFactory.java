/*
 * Supplies an ingest API whose feed sends each message either to a local node receiver or to the
 * remote address found under the key "doc", chosen by the inherited local flag.
 */
package com.bradato.platform.service;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.service.HttpTransportClientApiFactory;
import com.bradato.service.IngestApi;
import com.bradato.util.MessageUtils;

public class RemoteIngestApiFactory extends HttpTransportClientApiFactory<IngestApi>
{

	@Override
	public IngestApi getApi(Class<IngestApi> clazz)
	{
		return new IngestApi() {
			
			@Override
			public void feed(PlatformMessage msg) throws BradatoException
			{
				String ep = local ? "node://documentReceiver" : getAddress("doc");
				if (local){
					// A local send hands on a clone with the caller's message id copied over, not
					// the caller's own object.
					PlatformMessage clone = msg.clone();
					clone.setMessageId(msg.getMessageId()); //preserve message id when going local
					msg = clone;
				}
				MessageUtils.send(msg, ep, true);
			}		
		};
	}
}
