package com.bradato.sdk.error;

/**
 * Error codes for replication.
 */
public final class ReplicationError extends ErrorCode {
  private static final long serialVersionUID = 168149772622318118L;

  /**
   * Category of these error codes.
   */
  private static final String CATEGORY_REPLICATION = "REPLICATION";

  /**
   * Creates an error code from the constant ReplicationError.CATEGORY_REPLICATION and a numerical ID.
   */
  private ReplicationError(long num) {
    super(CATEGORY_REPLICATION, num);
  }

  /**
   * For marshalling: makes an unregistered code, which readResolve replaces when a registered one
   * matches.
   */
  private ReplicationError() {
  }

}
