/*
 * Declares the TRANSPORT category error codes, numbered 1 to 7, each built from the shared
 * category name and its number.
 */
package com.bradato.sdk.error;

/**
 * Errors related to transport operation.
 */
public class TransportError extends ErrorCode {
  private static final long serialVersionUID = 2007400846365575882L;
  private static final String TRANSPORT_CATEGORY = "TRANSPORT";

  @SuppressWarnings("unused")
  private TransportError() {
    super();
  }
  
  /**
   * This constructor is protected rather than private, and the class is not final, so subclasses
   * can create further codes in this category.
   */
  protected TransportError(long code) {
    super(TRANSPORT_CATEGORY, code);
  }
  
  /**
   * The first two constants keep the TransportError type, while the rest are declared as
   * ErrorCode.
   */
  public static final TransportError RECEIVE_ERROR = new TransportError(1);
  public static final TransportError SEND_ERROR = new TransportError(2);
  public static final ErrorCode LIFECYCLE_STOP_ERROR = new TransportError(3);
  public static final ErrorCode LIFECYCLE_START_ERROR = new TransportError(4);
  public static final ErrorCode SEND_DURING_SHUTDOWN_ERROR = new TransportError(5);
  public static final ErrorCode DANGEROUS_ENDPOINT_CONFIGURATION = new TransportError(6);
  public static final ErrorCode ENDPOINT_DOES_NOT_EXIST = new TransportError(7);

}
