package com.bradato.sdk.error;

/**
 * Error codes for the content store.
 *
 */
public final class ContentStoreError extends ErrorCode {
  private static final long serialVersionUID = -3934330304265939732L;

  /**
   * Category of these error codes.
   */
  private static final String CATEGORY_CONTENT_STORE="CONTENTSTORE";

  /**
   * Creates an error code from the constant ContentStoreError.CATEGORY_CONTENT_STORE and a numerical ID.
   */
  private ContentStoreError(long num) {
    super(CATEGORY_CONTENT_STORE,num);
  }

  private ContentStoreError() {

  }

  /**
   * Numbers 1 to 8 under CONTENTSTORE. A new code takes 9, so no two constants share a category
   * and number.
   */
  public static final ErrorCode REMOTE_ERROR = new ContentStoreError(1);
  public static final ErrorCode INVALID_URI = new ContentStoreError(2);
  public static final ErrorCode IO_ERROR = new ContentStoreError(3);
  public static final ErrorCode CONFIGURATION_ERROR = new ContentStoreError(4);
  public static final ErrorCode RESOURCE_ALREADY_REFERENCED = new ContentStoreError(5);
  public static final ErrorCode RESOURCE_REFERENCES_EXHAUSTED = new ContentStoreError(6);
  public static final ErrorCode RESOURCE_HAS_REFERENCES = new ContentStoreError(7);
  public static final ErrorCode RESOURCE_NOT_REFERENCED = new ContentStoreError(8);
}
