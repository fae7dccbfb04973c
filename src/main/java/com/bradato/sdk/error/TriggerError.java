/*
 * Lists the error codes for the TRIGGER category: eighteen constants numbered 1 to 18. Each is
 * created once during class initialization by passing the shared category name and its number to
 * the parent constructor. Private constructors and a final class keep the list closed to other
 * code.
 */
package com.bradato.sdk.error;

/**
 * Errors related to trigger operation.
 */
public final class TriggerError extends ErrorCode {
  private static final long serialVersionUID = -3934330304265939738L;
  /**
   * Shared by every constant here, so only the number separates one trigger code from another, and
   * each number must stay unique within this class.
   */
  private static final String CATEGORY_TRIGGER = "TRIGGER";
  
  private TriggerError() {
    super();
  }
  
  // constructor
  private TriggerError(final long num) {
    super(CATEGORY_TRIGGER, num);
  }
  
  /**
   * Numbers are consecutive from 1 with no gaps, so a new code would take 19.
   */
  public static final ErrorCode DICTIONARY_EXISTS = new TriggerError(1);
  public static final ErrorCode DICTIONARY_NOT_FOUND = new TriggerError(2);
  public static final ErrorCode TRIGGER_EXISTS = new TriggerError(3);
  public static final ErrorCode TRIGGER_NOT_FOUND = new TriggerError(4); 
  public static final ErrorCode EXPORT_ERROR = new TriggerError(5);
  public static final ErrorCode IMPORT_ERROR = new TriggerError(6);
  public static final ErrorCode COMPILE_ERROR = new TriggerError(7);
  public static final ErrorCode NOT_COMPILED = new TriggerError(8);
  public static final ErrorCode NOT_PUBLISHED = new TriggerError(9);
  public static final ErrorCode SCHEMA_ERROR = new TriggerError(10);
  public static final ErrorCode PROCESS_ERROR = new TriggerError(11);
  public static final ErrorCode READ_ERROR = new TriggerError(12);
  public static final ErrorCode WRITE_ERROR = new TriggerError(13);
  public static final ErrorCode DELETE_IN_PROGRESS = new TriggerError(14);
  public static final ErrorCode IMPORT_IN_PROGRESS = new TriggerError(15);
  public static final ErrorCode ILLEGAL_VALUE = new TriggerError(16);
  public static final ErrorCode ILLEGAL_QUERY = new TriggerError(17);
  public static final ErrorCode CONTROLLER_ERROR = new TriggerError(18);

}
