package com.bradato.sdk.error;

/**
 * Error codes for the search workflow.
 */
public final class SearchWorkflowError extends ErrorCode {
  private static final long serialVersionUID = 751923726382437551L;

  /**
   * Category of these error codes.
   */
  private static final String CATEGORY_SEARCH_WORKFLOW = "SEARCH_WORKFLOW";

  /**
   * Creates an error code from the constant SearchWorkflowError.CATEGORY_SEARCH_WORKFLOW and a numerical ID.
   */
  private SearchWorkflowError(long num) {
    // Every code of this class shares this one category, so codes differ only by their number.
    super(CATEGORY_SEARCH_WORKFLOW, num);
  }

  private SearchWorkflowError() {
  }

}
