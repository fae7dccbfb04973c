package com.bradato.sdk;

/**
 * Stands in for an exception whose class the receiver of a message may not have. It keeps the
 * name of that class, the message, the cause and the stack trace.
 */
public class BradatoRemoteException extends Exception {

  private static final long serialVersionUID = -1840409773398843787L;

  private final String sourceClass;

  public BradatoRemoteException(final String sourceClass, final String message, final Throwable cause,
      final StackTraceElement[] trace) {
    super(message, cause);
    this.sourceClass = sourceClass;
    // With a null trace, the trace filled in at construction is kept.
    if (trace != null) {
      setStackTrace(trace);
    }
  }

  /**
   * @return the name of the class of the exception this one stands in for
   */
  public String getSourceClass() {
    return sourceClass;
  }

  @Override
  public String toString() {
    final String msg = getLocalizedMessage();
    // Reads like Throwable.toString(), but with the name of the source class in place of this
    // class.
    return msg == null ? sourceClass : sourceClass + ": " + msg;
  }

  /**
   * Turns a throwable into one that can be sent: the SDK's own exceptions keep their type with a
   * converted cause chain, any other throwable becomes a BradatoRemoteException.
   *
   * @param t the throwable, may be null
   * @return the converted exception, or null for null
   */
  @SuppressWarnings("deprecation")
  public static Exception toRemoteException(final Throwable t) {
    if (t == null) {
      return null;
    } else if (t instanceof BradatoException) {
      return ((BradatoException) t).toRemoteException();
    } else if (t instanceof BradatoRemoteException) {
      return (BradatoRemoteException) t;
    }
    // The cause is converted first, so the whole chain is converted recursively.
    final Exception cause = toRemoteException(t.getCause());
    final Exception e;
    if (t instanceof BradatoRuntimeException) {
      final BradatoRuntimeException re = (BradatoRuntimeException) t;
      // Passes no arguments so the stored message is not formatted again, and a '%' in it
      // survives.
      e = new BradatoRuntimeException(re.getErrorContext(), re.getErrorCode(), cause, re.getOriginalMessage(), new Object[0]);
    } else if (t instanceof BradatoIOException) {
      final BradatoIOException ie = (BradatoIOException) t;
      e = new BradatoIOException(ie.getErrorContext(), ie.getErrorCode(), cause, ie.getOriginalMessage());
    } else {
      // The original stack trace is passed to the constructor.
      return new BradatoRemoteException(t.getClass().getName(), t.getMessage(), cause, t.getStackTrace());
    }
    e.setStackTrace(t.getStackTrace());
    return e;
  }
}
