/*
 * Defines metadata error codes as seven shared instances under the category "METADATA", numbered 1
 * to 7. Private constructors keep other classes from creating more, and formatting is inherited
 * unchanged.
 */
package com.bradato.sdk.error;

public final class MetadataError extends ErrorCode {
  private static final long serialVersionUID = -8113296197861630197L;

  /**
   * Category of these error codes.
   */
  private static final String   CATEGORY_METADATA = "METADATA";

  /**
   * Creates an error code from the constant MetadataError.CATEGORY_METADATA and a numerical ID.
   */
  private MetadataError(long num) {
    // Same category for each constant; only the number differs.
    super(CATEGORY_METADATA ,num);
  }

  private MetadataError() {

  }

  public static final ErrorCode UNKNOWN_ERROR  = new MetadataError(1);
  public static final ErrorCode EXTRACT_ERROR  = new MetadataError(2);
  public static final ErrorCode PARSING_ERROR  = new MetadataError(3);
  public static final ErrorCode FILE_NOT_FOUND  = new MetadataError(4);
  public static final ErrorCode FAILURE_TO_RECOGNIZE   = new MetadataError(5);
  public static final ErrorCode INVALID_ACCESS   = new MetadataError(6);
  public static final ErrorCode TIMEOUT   = new MetadataError(7);
}
