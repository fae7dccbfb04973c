package com.bradato.sdk.esb;

/**
 * How a message or document was processed. The order matters: {@link ProcessingResult#getCode}
 * ranks the codes declared after {@link #NOT_HANDLED} by their position, so each of them outranks
 * those before it, and the worst outcome comes last.
 */
public enum ProcessingResultCode {
  /** Processed with nothing to report, such as a debug or info entry. */
  OK,
  /** The message was consumed and new messages may have been made from it. */
  CREATED,
  /** The component did not handle it. */
  NOT_HANDLED,
  /** Processed and passed to the next stage. */
  COMPLETED,
  /** Processed, but with problems. */
  WARN,
  /** Intentionally discarded. */
  DROP,
  /** Discarded because of a failure. */
  FAIL,
  /** Lost on the way. */
  LOST
}
