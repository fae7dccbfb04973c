package com.bradato.sdk.client;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.exposedapi.jmx.JmxInvokable;
import com.bradato.sdk.client.exposedapi.jmx.JmxManageable;
import com.bradato.sdk.event.SystemEvent;

/**
 * The platform's store of system events, such as the results of an ingestion. Exposed over JMX.
 */
@JmxManageable
public interface EventStoreApi {

  /**
   * Adds an event to the store.
   */
  @JmxInvokable
  void addEvent(SystemEvent event) throws BradatoException;
}
