package com.bradato.client;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.esb.PlatformMessage;

/**
 * The interface to specify callback events for an ingest client.
 *
 */
public interface IngestMessageListener {
  /** called if the receiver has reset its state */
  void handleServerReset();

  /**
   * Called after an exception has occurred during a send.
   *
   * @param msg the message that failed to send.
   * @param e the exception raised by the failure.
   */
  void handleSendFailure(PlatformMessage msg, BradatoException e);

  /**
   * Called after a message has been sent by the client.
   *
   * @param msg the sent message.
   */
  void handleSend(PlatformMessage msg) throws BradatoException;

}
