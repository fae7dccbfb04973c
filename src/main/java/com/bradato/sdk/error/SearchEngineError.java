package com.bradato.sdk.error;

/**
 * Error codes for the search engine.
 */
public final class SearchEngineError extends ErrorCode {
  private static final long serialVersionUID = 347530151542738677L;

  /**
   * Category of these error codes.
   */
  private static final String CATEGORY_SEARCH_ENGINE = "SEARCH_ENGINE";

  /**
   * Creates an error code from the constant SearchEngineError.CATEGORY_SEARCH_ENGINE and a numerical ID.
   */
  private SearchEngineError(long num) {
    // ENGINE_ERROR gets the key SEARCH_ENGINE-1; getErrorCode with that pair returns it only after
    // this class is initialized.
    super(CATEGORY_SEARCH_ENGINE, num);
  }

  private SearchEngineError() {
  }

  /**
   * Numbered from 1; a new code takes the next free number.
   */
  public static final ErrorCode ENGINE_ERROR = new SearchEngineError(1);
}
