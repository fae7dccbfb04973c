package com.bradato.sdk.error;

/**
 * Error codes for the query parser.
 */
public final class QueryParserError extends ErrorCode {
  private static final long serialVersionUID = 735314225693652953L;

  /**
   * Category of these error codes.
   */
  private static final String CATEGORY_QUERY_PARSER = "QUERY_PARSER";

  /**
   * Creates an error code from the constant QueryParserError.CATEGORY_QUERY_PARSER and a numerical ID.
   */
  private QueryParserError(long num) {
    // No constant here calls this, so no QUERY_PARSER code found by lookup comes from this class.
    super(CATEGORY_QUERY_PARSER, num);
  }

  private QueryParserError() {
  }

}
