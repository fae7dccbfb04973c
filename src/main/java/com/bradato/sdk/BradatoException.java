package com.bradato.sdk;

import com.bradato.sdk.error.ErrorCode;

/**
 * The checked exception of the SDK. It carries an {@link ErrorCode}, the formatted message and the
 * format arguments as its error context, so that a receiver can format the error again.
 */
public class BradatoException extends Exception implements BradatoThrowable {

  private static final long serialVersionUID = 3513413478470407785L;

  /** Separates the arguments in an error context. */
  static final String CONTEXT_SEP = "~~";

  private final ErrorCode errorCode;
  private final String errorContext;
  private final String originalMessage;

  public BradatoException(final ErrorCode code, final Throwable cause, final String fmt, final Object... args) {
    // The context is built from the raw arguments, and the message is formatted from them.
    this(errorContext(args), code, cause, format(fmt, args));
  }

  public BradatoException(final ErrorCode code, final String fmt, final Object... args) {
    this(code, null, fmt, args);
  }

  /**
   * Rebuilds an exception from its parts, as read back from a message.
   */
  public BradatoException(final String errorContext, final ErrorCode code, final Throwable cause, final String message) {
    // getMessage() carries the code prefix, and originalMessage keeps the message without it.
    super(message(code, message), cause);
    this.errorCode = code;
    this.errorContext = errorContext;
    this.originalMessage = message;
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

  /**
   * @return a copy of this exception whose cause chain holds only types every receiver has
   */
  public BradatoException toRemoteException() {
    final BradatoException e = new BradatoException(errorContext, errorCode,
        BradatoRemoteException.toRemoteException(getCause()), originalMessage);
    // Keeps the original stack trace rather than the one filled in where the copy was made.
    e.setStackTrace(getStackTrace());
    return e;
  }

  /**
   * Formats the message only when there are arguments, so a '%' in a plain message is kept.
   */
  static String format(final String fmt, final Object... args) {
    // For example "100%" with no arguments is returned unchanged, while "%d items" with 3 gives "3
    // items". A null format stays null.
    return (fmt == null || args == null || args.length == 0) ? fmt : String.format(fmt, args);
  }

  /**
   * For example the arguments 42 and "x" give "42~~x", and a null argument is appended as "null".
   * No arguments give null.
   */
  static String errorContext(final Object... args) {
    if (args == null || args.length == 0) {
      return null;
    }
    final StringBuilder sb = new StringBuilder();
    for (final Object arg : args) {
      if (sb.length() > 0) {
        sb.append(CONTEXT_SEP);
      }
      sb.append(arg);
    }
    return sb.toString();
  }

  static String message(final ErrorCode code, final String message) {
    // The message is prefixed with the code and ": ". With a null code it is the message alone.
    return code == null ? message : code + ": " + message;
  }
}
