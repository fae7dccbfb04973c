package com.bradato.sdk;

import com.bradato.sdk.error.ErrorCode;

import java.io.IOException;

/**
 * An {@link IOException} with an {@link ErrorCode}, for methods that may only throw IOException.
 */
public class BradatoIOException extends IOException implements BradatoThrowable {

  private static final long serialVersionUID = 4383618797154474212L;

  private final ErrorCode errorCode;
  private final String errorContext;
  private final String originalMessage;

  public BradatoIOException(final ErrorCode code, final Throwable cause, final String fmt, final Object... args) {
    // Works as in BradatoException: the context comes from the arguments, and the message is
    // formatted only when there are arguments.
    this(BradatoException.errorContext(args), code, cause, BradatoException.format(fmt, args));
  }

  public BradatoIOException(final ErrorCode code, final String fmt, final Object... args) {
    this(code, null, fmt, args);
  }

  /**
   * Rebuilds an exception from its parts, as read back from a message.
   */
  public BradatoIOException(final String errorContext, final ErrorCode code, final Throwable cause, final String msg) {
    // getMessage() carries the code prefix, and getOriginalMessage() does not.
    super(BradatoException.message(code, msg), cause);
    this.errorCode = code;
    this.errorContext = errorContext;
    this.originalMessage = msg;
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
