/*
 * Holds the error codes for the SONAR_SPIDER category as ten constants. Each is created at class
 * initialization from the shared category and a distinct number from 1 to 10, and the private
 * constructors keep the set closed.
 */
package com.bradato.sdk.error;

/**
 * Errors related to the sonar spider.
 */
public final class SonarSpiderError extends ErrorCode {
  private static final long serialVersionUID = -3934330304265939732L;
  private static final String CATEGORY_SPIDER = "SONAR_SPIDER";
  
  private SonarSpiderError() {
    super();
  }
  
  // constructor
  private SonarSpiderError(final long num) {
    super(CATEGORY_SPIDER, num);
  }
  
  /**
   * Every constant is typed as ErrorCode, so callers see only the parent type, and the category
   * plus number identify the error.
   */
  public static final ErrorCode UNDEFINED_SPIDER_ERROR = new SonarSpiderError(1);
  public static final ErrorCode FAILED_TO_STOP_ERROR = new SonarSpiderError(2);
  public static final ErrorCode FAILED_TO_RUN_ERROR = new SonarSpiderError(3); 
  public static final ErrorCode SPIDER_IS_RUNNING_ERROR = new SonarSpiderError(4);
  public static final ErrorCode AMBIGUOUS_TABLE_ERROR = new SonarSpiderError(5);
  public static final ErrorCode INVALID_ARGUMENT_ERROR = new SonarSpiderError(6);
  public static final ErrorCode UNDEFINED_GENERATED_CONNECTOR_TYPE_ERROR = new SonarSpiderError(7);
  public static final ErrorCode METADATA_SEARCH_FAILED_ERROR = new SonarSpiderError(8);
  public static final ErrorCode UNEXPECTED_ERROR = new SonarSpiderError(9);
  public static final ErrorCode SPIDER_CREATION_ERROR = new SonarSpiderError(10);


}
