package com.bradato.service;

import com.bradato.sdk.BradatoThrowable;
import com.bradato.sdk.error.ErrorCode;

import java.util.function.Predicate;

/**
 * Base of the predicates that tell transient failures, after which a service client is fetched
 * or created again.
 */
public abstract class AbstractTransientExceptionPredicate implements Predicate<Throwable> {

  /**
   * @param t one throwable of the cause chain
   * @return true if t shows a transient failure
   */
  protected abstract boolean isTransient(Throwable t);

  /**
   * @return true if the throwable or any of its causes is transient
   */
  @Override
  public boolean test(Throwable t) {
    // Starts with t itself. A null throwable gives false.
    for (Throwable c = t; c != null; c = c.getCause()) {
      if (isTransient(c)) {
        return true;
      }
    }
    return false;
  }

  /**
   * @return true if the throwable or one of its causes is of the given type
   */
  protected boolean isPresent(Throwable t, Class<? extends Throwable> type) {
    for (Throwable c = t; c != null; c = c.getCause()) {
      // isInstance also matches subclasses of the type.
      if (type.isInstance(c)) {
        return true;
      }
    }
    return false;
  }

  /**
   * @return true if the throwable or one of its causes carries the given error code
   */
  protected boolean isPresent(Throwable t, ErrorCode code) {
    for (Throwable c = t; c != null; c = c.getCause()) {
      // Only BradatoThrowable carries a code; other throwables in the chain are passed over.
      if (c instanceof BradatoThrowable && ((BradatoThrowable) c).getErrorCode() == code) {
        return true;
      }
    }
    return false;
  }
}
