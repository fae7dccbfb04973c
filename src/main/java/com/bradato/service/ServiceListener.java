package com.bradato.service;

import com.bradato.sdk.BradatoException;

/**
 * Told by ServiceFactory.addServiceListener when a service becomes available.
 */
public interface ServiceListener {

  /**
   * Called when at least one instance of the service is registered.
   *
   * @throws BradatoException if the listener fails
   */
  void serviceAvailable() throws BradatoException;
}
