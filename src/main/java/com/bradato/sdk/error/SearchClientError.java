package com.bradato.sdk.error;

/**
 * Error codes for the search clients.
 */
public final class SearchClientError extends ErrorCode {
  private static final long serialVersionUID = 771908830000302584L;

  /**
   * Category of these error codes.
   */
  private static final String CATEGORY_SEARCH_CLIENT = "SEARCH_CLIENT";

  /**
   * Creates an error code from the constant SearchClientError.CATEGORY_SEARCH_CLIENT and a numerical ID.
   */
  private SearchClientError(long num) {
    super(CATEGORY_SEARCH_CLIENT, num);
  }

  private SearchClientError() {
  }

  /**
   * Numbered from 1; a new code takes the next free number.
   */
  public static final ErrorCode SEARCH_FAILED = new SearchClientError(1);
  /**
   * Registered as SEARCH_CLIENT-2; getErrorCode returns this very instance for that pair once the
   * class is initialized.
   */
  public static final ErrorCode STREAM_PROTOCOL_ERROR = new SearchClientError(2);
}
