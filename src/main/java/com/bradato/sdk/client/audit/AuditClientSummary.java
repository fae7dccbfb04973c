package com.bradato.sdk.client.audit;

import java.io.Serializable;
import java.util.UUID;

/**
 * What the audit knows of one ingest client: how many of its documents were completed, failed,
 * warned about, dropped or lost, and whether all of its messages have been processed.
 */
public class AuditClientSummary implements Serializable {

  /**
   * Kept fixed so that a summary serialized on one side, such as a getSummary result sent over
   * JMX, can still be read on the other.
   */
  private static final long serialVersionUID = 4711826450853365097L;

  /**
   * All fields are final and are primitives or a UUID, so a summary never changes after
   * construction.
   */
  private final UUID clientId;
  private final long completedCount;
  private final long failureCount;
  private final long warningCount;
  private final long dropCount;
  private final long lostCount;
  private final boolean complete;

  /**
   * Stores the values as given; nothing checks that the counts are non-negative, that clientId is
   * set, or that complete agrees with the counts.
   */
  public AuditClientSummary(final UUID clientId, final long completedCount, final long failureCount,
      final long warningCount, final long dropCount, final long lostCount, final boolean complete) {
    this.clientId = clientId;
    this.completedCount = completedCount;
    this.failureCount = failureCount;
    this.warningCount = warningCount;
    this.dropCount = dropCount;
    this.lostCount = lostCount;
    this.complete = complete;
  }

  public UUID getClientId() {
    return clientId;
  }

  public long getCompletedCount() {
    return completedCount;
  }

  public long getFailureCount() {
    return failureCount;
  }

  public long getWarningCount() {
    return warningCount;
  }

  public long getDropCount() {
    return dropCount;
  }

  /**
   * @return the number of documents the audit expected but never heard of again
   */
  public long getLostCount() {
    return lostCount;
  }

  /**
   * @return true when every message the client sent has been processed
   */
  public boolean isComplete() {
    return complete;
  }

  @Override
  public String toString() {
    return String.format("AuditClientSummary(clientId=%s, completed=%d, failed=%d, warnings=%d, dropped=%d, lost=%d, complete=%s)",
        clientId, completedCount, failureCount, warningCount, dropCount, lostCount, complete);
  }
}
