package com.bradato.util;

import com.bradato.sdk.BradatoRuntimeException;
import com.bradato.sdk.error.PlatformError;

import java.io.Closeable;
import java.io.IOException;

/**
 * A value created on first use. {@link #close()} closes a created value that is
 * {@link Closeable} and lets the next {@link #get()} create a new one.
 */
public abstract class LazyReference<T> implements Closeable {

  private T value;

  protected abstract T initValue() throws Exception;

  /**
   * @throws BradatoRuntimeException when the value can't be created
   */
  public synchronized T get() {
    if (value == null) {
      try {
        // A null result leaves the value unset, so the next get calls initValue again.
        value = initValue();
      } catch (final RuntimeException e) {
        throw e;
      } catch (final Exception e) {
        throw new BradatoRuntimeException(PlatformError.INSTANTIATION_FAILED, e, "Could not create the value");
      }
    }
    return value;
  }

  @Override
  public synchronized void close() throws IOException {
    final T v = value;
    // Cleared before closing, so a failing close still lets the next get create a new value.
    value = null;
    if (v instanceof Closeable) {
      ((Closeable) v).close();
    }
  }
}
