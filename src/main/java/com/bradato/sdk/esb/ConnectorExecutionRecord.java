package com.bradato.sdk.esb;

import java.util.List;
import java.util.UUID;

/**
 * The record of a connector's execution: which connector, its status, when it ran and how many
 * documents it sent. Times and counts are -1 when unknown.
 */
public interface ConnectorExecutionRecord {

  /**
   * @return the name of the connector
   */
  public String getName();

  /**
   * @return the client id the connector sends with
   */
  public UUID getClientId();

  /**
   * The state of the run, as a ConnectorExecutionStatus.
   */
  public ConnectorExecutionStatus getStatus();

  /**
   * @return the start of the run, in milliseconds since the epoch
   */
  public long getStartTime();

  /**
   * @return the end of the run, in milliseconds since the epoch
   */
  public long getFinishTime();

  /**
   * How many documents the run sent, or -1 when unknown, like the times.
   */
  public long getDocumentsSent();

  /**
   * @return the ingest workflow the documents were sent to
   */
  public String getWorkflow();

  /**
   * @return further information on the run, as text lines
   */
  public List<String> getExtraRunInfo();

  /**
   * @return whether the connector runs outside the platform
   */
  public boolean isExternal();

  /**
   * @return when the record was last updated, in milliseconds since the epoch
   */
  public long getTimestamp();
}
