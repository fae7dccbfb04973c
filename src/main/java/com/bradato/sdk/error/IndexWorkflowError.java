package com.bradato.sdk.error;

/**
 * Error codes for the index workflow and its processing results.
 */
public final class IndexWorkflowError extends ErrorCode {
  private static final long serialVersionUID = 208524553037123627L;

  /**
   * Category of these error codes.
   */
  private static final String CATEGORY_INDEX_WORKFLOW = "INDEX_WORKFLOW";

  /**
   * Creates an error code from the constant IndexWorkflowError.CATEGORY_INDEX_WORKFLOW and a numerical ID.
   */
  private IndexWorkflowError(long num) {
    // Registers as INDEX_WORKFLOW-num; a repeated number leaves the later constant out of lookup.
    super(CATEGORY_INDEX_WORKFLOW, num);
  }

  /**
   * For marshalling only; the instance it makes is never registered and has a null category.
   */
  private IndexWorkflowError() {
  }

  /**
   * Numbered from 1; a new code takes the next free number.
   */
  public static final ErrorCode DEBUG = new IndexWorkflowError(1);
  public static final ErrorCode INFO = new IndexWorkflowError(2);
  public static final ErrorCode DOCUMENT_WARNING = new IndexWorkflowError(3);
  public static final ErrorCode DOCUMENT_ERROR = new IndexWorkflowError(4);
  public static final ErrorCode PROCESSING_TIMEOUT = new IndexWorkflowError(5);
}
