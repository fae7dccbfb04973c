package com.bradato.sdk.error;

/**
 * Error codes for the property store.
 */
public final class PropertyStoreError extends ErrorCode {
  private static final long serialVersionUID = 377465547730455439L;

  /**
   * Category of these error codes.
   */
  private static final String CATEGORY_PROPERTY_STORE = "PROPERTY_STORE";

  /**
   * Creates an error code from the constant PropertyStoreError.CATEGORY_PROPERTY_STORE and a numerical ID.
   */
  private PropertyStoreError(long num) {
    // This class declares no constants, so it puts nothing under PROPERTY_STORE into the lookup
    // table.
    super(CATEGORY_PROPERTY_STORE, num);
  }

  private PropertyStoreError() {
  }

}
