package com.bradato.sdk.error;

/**
 * Error codes for platform services: service discovery, configuration, JMX and code errors.
 */
public final class PlatformError extends ErrorCode {
  private static final long serialVersionUID = 555200494606748983L;

  /**
   * Category of these error codes.
   */
  private static final String CATEGORY_PLATFORM = "PLATFORM";

  /**
   * Creates an error code from the constant PlatformError.CATEGORY_PLATFORM and a numerical ID.
   */
  private PlatformError(long num) {
    // The number is part of the key, such as PLATFORM-13 for SERVICE_ONLY_AVAILABLE_LOCALLY, that
    // getErrorCode and readResolve match. Renumbering a constant therefore changes which code a
    // stored one resolves to.
    super(CATEGORY_PLATFORM, num);
  }

  /**
   * Marshalling constructor; what it builds stays out of the lookup table.
   */
  private PlatformError() {
  }

  /**
   * Numbered from 1; a new code takes the next free number.
   */
  public static final ErrorCode CODE_ERROR = new PlatformError(1);
  public static final ErrorCode UNHANDLED_EXCEPTION = new PlatformError(2);
  public static final ErrorCode INTERRUPTED_ERROR = new PlatformError(3);
  public static final ErrorCode INSTANTIATION_FAILED = new PlatformError(4);
  public static final ErrorCode CLASS_NOT_ACCEPTED = new PlatformError(5);
  public static final ErrorCode CONFIGURATION_ERROR = new PlatformError(6);
  public static final ErrorCode FAILED_CONFIG_SERVER_CONNECT = new PlatformError(7);
  public static final ErrorCode JMX_ERROR = new PlatformError(8);
  public static final ErrorCode SERVICE_CREATION_FAILURE = new PlatformError(9);
  public static final ErrorCode SERVICE_REGISTRATION_FAILURE = new PlatformError(10);
  public static final ErrorCode SERVICE_UNREGISTRATION_FAILURE = new PlatformError(11);
  public static final ErrorCode SERVICE_CLIENT_PARAMS_REQUIRED = new PlatformError(12);
  public static final ErrorCode SERVICE_ONLY_AVAILABLE_LOCALLY = new PlatformError(13);
}
