package com.bradato.sdk.client.audit;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.exposedapi.jmx.JmxInvokable;
import com.bradato.sdk.client.exposedapi.jmx.JmxManageable;

import java.util.UUID;

/**
 * Tells the audit about the life of ingest clients. Exposed over JMX.
 */
@JmxManageable
public interface AuditWriterApi {

  /**
   * Marks the client inactive: it has closed and sends nothing more.
   */
  @JmxInvokable
  void makeInactive(UUID clientId) throws BradatoException;

  /**
   * Tells the audit that the client is still alive.
   */
  @JmxInvokable
  void clientHeartbeat(UUID clientId) throws BradatoException;
}
