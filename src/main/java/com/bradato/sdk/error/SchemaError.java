package com.bradato.sdk.error;

/**
 * Error codes for schemas.
 */
public final class SchemaError extends ErrorCode {
  private static final long serialVersionUID = 199090414712738008L;

  /**
   * Category of these error codes.
   */
  private static final String CATEGORY_SCHEMA = "SCHEMA";

  /**
   * Creates an error code from the constant SchemaError.CATEGORY_SCHEMA and a numerical ID.
   */
  private SchemaError(long num) {
    // Would register under SCHEMA-num; this class declares no constants that call it.
    super(CATEGORY_SCHEMA, num);
  }

  private SchemaError() {
  }

}
