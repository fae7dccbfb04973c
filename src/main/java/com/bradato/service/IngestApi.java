package com.bradato.service;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.StickyClient;
import com.bradato.sdk.esb.PlatformMessage;

@StickyClient
public interface IngestApi {

  public static final String ENDPOINT = "doc";
  
  /**
   * Delivers one message. A failure comes back as an BradatoException, not as a return value.
   */
  void feed(PlatformMessage message) throws BradatoException;
}
