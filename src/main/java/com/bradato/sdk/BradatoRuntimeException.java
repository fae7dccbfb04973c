package com.bradato.sdk;

import com.bradato.sdk.error.ErrorCode;

/**
 * The unchecked counterpart of {@link BradatoException}.
 */
public class BradatoRuntimeException extends RuntimeException implements BradatoThrowable {

  private static final long serialVersionUID = -2717863391513458186L;

  private final ErrorCode errorCode;
  private final String errorContext;
  private final String originalMessage;

  public BradatoRuntimeException(final ErrorCode code, final Throwable cause, final String fmt, final Object... args) {
    // Passes no arguments so the message, already formatted, is not formatted a second time.
    this(BradatoException.errorContext(args), code, cause, BradatoException.format(fmt, args), new Object[0]);
  }

  public BradatoRuntimeException(final ErrorCode code, final String fmt, final Object... args) {
    this(code, null, fmt, args);
  }

  /**
   * Rebuilds an exception from its parts.
   *
   * @deprecated only for reading an exception back; the message is formatted with {@code args}
   */
  @Deprecated
  public BradatoRuntimeException(final String errorContext, final ErrorCode code, final Throwable cause, final String msg,
      final Object[] args) {
    // With args, msg is formatted once for getMessage() and once for originalMessage. With no
    // args, msg is kept as given.
    super(BradatoException.message(code, BradatoException.format(msg, args)), cause);
    this.errorCode = code;
    this.errorContext = errorContext;
    this.originalMessage = BradatoException.format(msg, args);
  }

  /**
   * @return a checked exception with the same code, context, message, cause and stack trace
   */
  public BradatoException getBradatoException() {
    // The cause is kept as it is, not converted.
    final BradatoException e = new BradatoException(errorContext, errorCode, getCause(), originalMessage);
    e.setStackTrace(getStackTrace());
    return e;
  }

  @Override
  public ErrorCode getErrorCode() {
    return errorCode;
  }

  @Override
  public String getErrorContext() {
    return errorContext;
  }

  @Override
  public String getOriginalMessage() {
    return originalMessage;
  }
}
