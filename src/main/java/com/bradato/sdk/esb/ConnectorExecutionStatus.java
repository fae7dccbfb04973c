package com.bradato.sdk.esb;

/**
 * The state of a connector's run, as kept in a {@link ConnectorExecutionRecord}.
 */
public enum ConnectorExecutionStatus {
  /** The connector is not running. */
  NOT_RUNNING
}
