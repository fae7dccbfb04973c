package com.bradato.sdk.error;

/**
 * Error codes for the CGI API.
 */
public final class CgiApiError extends ErrorCode {
  private static final long serialVersionUID = 582119671500466010L;

  /**
   * Category of these error codes.
   */
  private static final String CATEGORY_CGI_API = "CGI_API";

  /**
   * Creates an error code from the constant CgiApiError.CATEGORY_CGI_API and a numerical ID.
   */
  private CgiApiError(long num) {
    super(CATEGORY_CGI_API, num);
  }

  /**
   * For marshalling: registers nothing, and leaves category null and code 0 until deserialization
   * fills them.
   */
  private CgiApiError() {
  }

}
