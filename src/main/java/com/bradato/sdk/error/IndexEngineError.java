/*
 * Defines the index engine's error codes as shared instances under the category "INDEX_ENGINE" and
 * overrides message formatting for four of them. formatError compares the receiver by reference
 * against the constants, which relies on each code being a single instance; the private
 * constructors keep other classes from creating more. For the four matched codes a fixed English
 * prefix goes before whatever the base class formats from the locale and context, and every other
 * code gets the base result unchanged.
 */
package com.bradato.sdk.error;

import java.util.Locale;

public final class IndexEngineError extends ErrorCode {
  private static final long serialVersionUID = -3934330304265939738L;

  /**
   * Category of these error codes.
   */
  private static final String   CATEGORY_INDEX_ENGINE = "INDEX_ENGINE";


  /**
   * Creates an error code from the constant IndexEngineError.CATEGORY_INDEX_ENGINE and a numerical ID.
   */
  private IndexEngineError(long num) {
    // Every constant below shares this category and differs only in the number passed here.
    super(CATEGORY_INDEX_ENGINE,num);
  }

  private IndexEngineError() {}
  /**
   * Numbers run from 1 to 55, but no constant uses 22, so 21 is followed by 23; a new code can
   * take 56 without clashing with a listed value.
   */
  public static final ErrorCode  OPTIMIZE_FAILED  = new IndexEngineError(1);
  public static final ErrorCode  INDEXING_FAILED = new IndexEngineError(2);
  public static final ErrorCode  NULL_DOC = new IndexEngineError(3);
  public static final ErrorCode  INVALID_FIELD_CONTENT = new IndexEngineError(4);
  public static final ErrorCode  ADD_FAILED = new IndexEngineError(5);
  public static final ErrorCode  DELETE_FAILED = new IndexEngineError(6);
  public static final ErrorCode  CLEAR_FAILED = new IndexEngineError(7);
  public static final ErrorCode  DELETE_BY_QUERY_FAILED = new IndexEngineError(8);
  public static final ErrorCode  COMMIT_FAILED = new IndexEngineError(9);
  public static final ErrorCode  UNSUPPORTED_EVENT_HANDLER = new IndexEngineError(10);
  public static final ErrorCode  EVENT_HANDLER_ERROR = new IndexEngineError(11);
  public static final ErrorCode  POST_COMMIT_EVENT_FAILED = new IndexEngineError(12);
  public static final ErrorCode  POST_OPTIMIZE_EVENT_FAILED = new IndexEngineError(13);
  public static final ErrorCode  SHUTDOWN_ERROR = new IndexEngineError(14);
  public static final ErrorCode  GENERATION_WARMUP_FAILED = new IndexEngineError(15);
  public static final ErrorCode  EXTRACT_ERROR = new IndexEngineError(16);
  public static final ErrorCode  OPEN_FAILED = new IndexEngineError(17);
  public static final ErrorCode  CLOSE_FAILED = new IndexEngineError(18);
  public static final ErrorCode  CREATING_INDEX = new IndexEngineError(19);
  public static final ErrorCode  INITIALIZE_INDEX_FAILED = new IndexEngineError(20);
  public static final ErrorCode  ILLEGAL_DOCUMENT_ID  = new IndexEngineError(21);
  public static final ErrorCode  OFFLINE_ERROR = new IndexEngineError(23);
  public static final ErrorCode  BACKUP_FAILED = new IndexEngineError(24);
  public static final ErrorCode  CORRUPT_INDEX = new IndexEngineError(25);
  public static final ErrorCode  REPAIR_INDEX = new IndexEngineError(26);
  public static final ErrorCode  CHECK_FAILED = new IndexEngineError(27);
  public static final ErrorCode  NOT_OPEN = new IndexEngineError(28);
  public static final ErrorCode  RESTORE_FAILED = new IndexEngineError(29);
  public static final ErrorCode  ACQUIRE_FAILED = new IndexEngineError(30);
  public static final ErrorCode  INFO_STREAM_ERROR = new IndexEngineError(31);
  /**
   * TOO_MANY_TOKENS, SINGLE_VALUE_ERROR, MISSING_START_ELEMENT and MISSING_END_ELEMENT get
   * prefixed messages in formatError, which matches them by reference to these fields rather than
   * by number.
   */
  public static final ErrorCode  TOO_MANY_TOKENS = new IndexEngineError(32);
  public static final ErrorCode  TOKEN_TOO_LONG = new IndexEngineError(33);
  public static final ErrorCode  MERGE_ERROR = new IndexEngineError(34);
  public static final ErrorCode  BULK_UPDATE_ERROR = new IndexEngineError(35);
  public static final ErrorCode  SINGLE_VALUE_ERROR = new IndexEngineError(36);
  public static final ErrorCode  NOT_RECEIVING = new IndexEngineError(37);
  public static final ErrorCode  ELECTION_ERROR = new IndexEngineError(38);
  public static final ErrorCode  NOT_SUPPORTED = new IndexEngineError(39);
  public static final ErrorCode  TOKENIZATION_WARNING = new IndexEngineError(40);
  public static final ErrorCode  FATAL_ERROR = new IndexEngineError(41);
  public static final ErrorCode  LOG_READ_ERROR = new IndexEngineError(42);
  public static final ErrorCode  LOG_PROCESS_ERROR = new IndexEngineError(43);
  public static final ErrorCode  LOG_WRITE_ERROR = new IndexEngineError(44);
  public static final ErrorCode  AUDIT_ERROR = new IndexEngineError(45);
  public static final ErrorCode  ZONE_ROUTING_ERROR = new IndexEngineError(46);
  public static final ErrorCode  SHUTDOWN_HOOK_ERROR = new IndexEngineError(47);
  public static final ErrorCode  SNAPSHOT_ERROR = new IndexEngineError(48);
  public static final ErrorCode  LOCK_ERROR = new IndexEngineError(49);
  public static final ErrorCode  MISSING_START_ELEMENT = new IndexEngineError(50);
  public static final ErrorCode  MISSING_END_ELEMENT = new IndexEngineError(51);
  public static final ErrorCode  PROFILER_ERROR = new IndexEngineError(52);
  public static final ErrorCode  LEASE_EXPIRATION_ERROR = new IndexEngineError(53);
  public static final ErrorCode  DELETE_UNUSED_FILES_ERROR = new IndexEngineError(54);
  public static final ErrorCode  STORAGE_ERROR = new IndexEngineError(55);

  /**
   * {@inheritDoc}
   */
  @Override
  public String formatError(Locale locale, String... context) {
    // some codes get a fixed English prefix before the formatted context
    if (this==SINGLE_VALUE_ERROR) {
      // Example: if the base formatting yields "title, author", this returns "Received multiple
      // values for single value fields: title, author".
      return "Received multiple values for single value fields: " + super.formatError(locale, context);
    } else if (this==TOO_MANY_TOKENS) {
      // Each branch passes the same locale and context to super.formatError, so only the prefix
      // differs between branches.
      return "Too many tokens for fields: " + super.formatError(locale, context);
    } else if (this==MISSING_START_ELEMENT) {
      return "START_ELEMENT token missing for scopes: " + super.formatError(locale, context);
    } else if (this==MISSING_END_ELEMENT) {
      return "END_ELEMENT token missing for scopes: " + super.formatError(locale, context);
    }
    // Codes without a branch above, such as OPTIMIZE_FAILED, get the base formatting with no
    // prefix.
    return super.formatError(locale, context);
  }
}
