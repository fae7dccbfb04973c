package com.bradato.sdk.client.audit;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.exposedapi.jmx.JmxInvokable;
import com.bradato.sdk.client.exposedapi.jmx.JmxManageable;

import java.util.UUID;

/**
 * Reads the audit of ingest clients: what became of the messages each client sent. Exposed over
 * JMX.
 */
@JmxManageable
public interface AuditReaderApi {

  /**
   * @return the client's summary, or null when the audit has no record of the client
   */
  @JmxInvokable
  AuditClientSummary getSummary(UUID clientId) throws BradatoException;

  /**
   * Waits until all messages of the client have been processed.
   *
   * @param timeout the longest wait in milliseconds
   * @return the complete summary, or null when the client's messages were not all processed in time
   */
  @JmxInvokable
  AuditClientSummary waitForCompletion(UUID clientId, long timeout) throws BradatoException;
}
