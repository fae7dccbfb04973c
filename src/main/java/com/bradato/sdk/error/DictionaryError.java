package com.bradato.sdk.error;

/**
 * Error codes for dictionaries.
 *
 */
public final class DictionaryError extends ErrorCode {
  private static final long serialVersionUID = -3934330304265939738L;

  /**
   * Category of these error codes.
   */
  private static final String   CATEGORY_DICTIONARY = "DICTIONARY";

  /**
   * Creates an error code from the constant DictionaryError.CATEGORY_DICTIONARY and a numerical ID.
   */
  private DictionaryError(long num) {
    super(CATEGORY_DICTIONARY,  num);
  }

  private DictionaryError() {

  }


  /**
   * Numbered 1 to 4 under DICTIONARY. Add new codes from 5 upward and leave existing numbers alone
   * so each number keeps its meaning.
   */
  public static final ErrorCode  ENTRY_FORMAT_ERROR = new DictionaryError(1);
  public static final ErrorCode  FAILED_TO_LOAD = new DictionaryError(2);
  public static final ErrorCode  FAILED_TO_SAVE = new DictionaryError(3);
  public static final ErrorCode  ENTRY_CONVERSION_ERROR = new DictionaryError(4);

}
