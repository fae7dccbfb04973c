/*
 * Defines the fixed set of error codes for the Slider category. Each public constant is built
 * once, when the class initializes, by passing the shared category name and its own number to the
 * parent constructor. Both constructors are private and the class is final, so no other code can
 * add codes to this category.
 */
package com.bradato.sdk.error;

/**
 * Slider provisions component errors.
 */
public final class SliderError extends ErrorCode {
  private static final long serialVersionUID = 1L;
  /**
   * Every constant below passes this same string, so only the number tells the codes in this class
   * apart.
   */
  private static final String CATEGORY_SLIDER = "SLIDER";
  
  private SliderError() {
    super();
  }
  
  // constructor
  private SliderError(final long num) {
    super(CATEGORY_SLIDER, num);
  }
  

  /**
   * Numbers run from 1 through 19 and each is used once. Reusing one would give two constants the
   * same category and number pair.
   */
  public static final ErrorCode ZIPFILE_EXCEPTION = new SliderError(1);
  public static final ErrorCode COMMAND_EXCEPTION = new SliderError(2);
  public static final ErrorCode APPLICATION_NAME_REQUIRED = new SliderError(3);
  public static final ErrorCode UNKNOWN_APPLICATION = new SliderError(4);
  public static final ErrorCode APPLICATION_RUNNING = new SliderError(5);
  public static final ErrorCode APPLICATION_NOT_RUNNING = new SliderError(6);
  public static final ErrorCode DEFAULTS_NOT_SET = new SliderError(7);
  public static final ErrorCode MISSING_PROPERTY = new SliderError(8);
  public static final ErrorCode CREATE_CONFIGURATION_FILE_EXCEPTION = new SliderError(9); 
  public static final ErrorCode PARAMETER_REQUIRED = new SliderError(10);
  public static final ErrorCode STATUS_EXCEPTION = new SliderError(11);
  public static final ErrorCode UPGRADE_FAILED = new SliderError(12);
  public static final ErrorCode ZOOKEEPER_EXCEPTION = new SliderError(13);
  public static final ErrorCode JAXB_EXCEPTION = new SliderError(14);
  public static final ErrorCode CONFLICTING_PROPERTIES = new SliderError(15);
  public static final ErrorCode UNCLEAN_STATE = new SliderError(16);
  public static final ErrorCode INVALID_PARAMETER = new SliderError(17);
  public static final ErrorCode COMMAND_FAILED = new SliderError(18);
  public static final ErrorCode NO_REMOVE_POSSIBLE = new SliderError(19);
}
