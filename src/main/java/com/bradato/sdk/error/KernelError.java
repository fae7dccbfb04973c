package com.bradato.sdk.error;

/**
 * Error codes for the messaging kernel: transport, serialization and delivery.
 */
public final class KernelError extends ErrorCode {
  private static final long serialVersionUID = 155670462648394832L;

  /**
   * Category of these error codes.
   */
  private static final String CATEGORY_KERNEL = "KERNEL";

  /**
   * Creates an error code from the constant KernelError.CATEGORY_KERNEL and a numerical ID.
   */
  private KernelError(long num) {
    // Keys come out as KERNEL-1 and so on, apart from PlatformError's codes with the same names
    // and numbers.
    super(CATEGORY_KERNEL, num);
  }

  /**
   * Marshalling only; readResolve swaps the result for the registered constant when one matches.
   */
  private KernelError() {
  }

  /**
   * Numbered from 1; a new code takes the next free number.
   */
  public static final ErrorCode CODE_ERROR = new KernelError(1);
  public static final ErrorCode UNHANDLED_EXCEPTION = new KernelError(2);
  public static final ErrorCode NETWORK_ERROR = new KernelError(3);
  public static final ErrorCode UNAUTHORIZED = new KernelError(4);
  public static final ErrorCode NOT_FOUND = new KernelError(5);
  public static final ErrorCode NOT_SERIALIZABLE = new KernelError(6);
  public static final ErrorCode DESERIALIZATION_ERROR = new KernelError(7);
  public static final ErrorCode UNDELIVERED_MESSAGE = new KernelError(8);
}
