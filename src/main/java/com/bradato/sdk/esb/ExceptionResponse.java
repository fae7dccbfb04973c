package com.bradato.sdk.esb;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.BradatoRemoteException;
import com.bradato.sdk.BradatoRuntimeException;
import com.bradato.sdk.error.KernelError;
import com.bradato.util.ObjectUtils;

/**
 * Represents a wrapper for an exception. This class provides a way to
 * send BradatoExceptions back to the client.
 * 
 */
public class ExceptionResponse extends AbstractPlatformMessage {

  /**
   * Represents the original cause of the exception. This instance
   * must be serializable and recreatable in the client.
   */
  private BradatoException cause;

  /**
   * Constructor for marshalling
   */
  @SuppressWarnings("unused")
  private ExceptionResponse() {
    super();
  }
  
  /**
   * Constructor
   * 
   * @param e the failure to report transmit
   */
  public ExceptionResponse(Throwable e) {
    // The cause has to be an BradatoException:
    setCause(e);
  }

  /**
   * Gets the cause
   * 
   * @return BradatoException the cause
   */
  public BradatoException getCause() {
    return cause;
  }

  /**
   * Sets the cause
   * 
   * @param e the cause of the exception
   */
  public void setCause(Throwable e) {
    if (e != null) {
        // The throwable first goes through toRemoteException. The branches then make sure cause
        // always holds an BradatoException: kept as it is, unwrapped from an
        // BradatoRuntimeException, or wrapped as UNHANDLED_EXCEPTION with the original message.
        Exception t = BradatoRemoteException.toRemoteException(e) ;
        if (BradatoException.class.isAssignableFrom(t.getClass())) {
            cause = (BradatoException) t ;
        } else if (BradatoRuntimeException.class.isAssignableFrom(t.getClass())) {
            cause = ((BradatoRuntimeException)t).getBradatoException() ;
        } else {
            cause = new BradatoException(KernelError.UNHANDLED_EXCEPTION, t, t.getMessage()) ;
        }
    } else {
      cause = null;
    }
  }

  /**
   * Reconstructs the message of the parameterized cause for this exception.
   * @param message the new message for the cause
   * @param args the message arguments are to be inserted
   * @return {@link com.bradato.sdk.BradatoException}
   */
  public BradatoException getCause(String message, Object...args) {
    // A new exception is built only when the cause has no original message. It keeps the cause's
    // error code and stack trace, so the reported failure location stays the same. Otherwise
    // message and args are ignored and the stored cause is returned.
    if (cause != null) {
      String originalMessage = cause.getOriginalMessage();
      if (originalMessage == null || originalMessage.length() == 0) {
        BradatoException re = new BradatoException(cause.getErrorCode(), cause , message, args);
        re.setStackTrace(cause.getStackTrace());
        return re;
      } else {
        return cause;
      }
    } else {
      return null;
    }
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), cause);
  }
  @Override
  public boolean equals(Object rhs) {
    // Equality also needs the superclass state to match, in step with hashCode, which mixes in
    // super.hashCode().
    if(rhs instanceof ExceptionResponse && super.equals(rhs)) {
      return ObjectUtils.equals(cause, ((ExceptionResponse) rhs).cause);
    } else {
      return false;
    }
  }
}
