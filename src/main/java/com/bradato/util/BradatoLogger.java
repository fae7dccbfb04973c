/*
 * Wraps a java.util.logging Logger named after a class, mapping trace, debug, info, warn and error
 * to FINEST, FINE, INFO, WARNING and SEVERE. Every public logging method funnels into the private
 * log method. It returns early when the level is off, formats only when arguments are given, cuts
 * the message to the configured length and prefixes the error code. Each getLogger call makes a
 * new wrapper, so a length limit set on one wrapper does not affect others.
 */
package com.bradato.util;

import com.bradato.sdk.error.ErrorCode;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The SDK's logger: printf-style messages over java.util.logging. Warnings and errors carry their
 * {@link ErrorCode} in front of the message.
 */
public final class BradatoLogger {

  private final Logger logger;
  /**
   * Volatile so a limit set on one thread is seen by logging calls on others; the default of -1
   * means no cut.
   */
  private volatile int maxMessageLength = -1;

  private BradatoLogger(final Logger logger) {
    this.logger = logger;
  }

  public static BradatoLogger getLogger(final Class<?> clazz) {
    return new BradatoLogger(Logger.getLogger(clazz.getName()));
  }

  /**
   * Longer messages are cut to this many characters; a negative length keeps them whole.
   */
  public void setMaxMessageLength(final int maxMessageLength) {
    this.maxMessageLength = maxMessageLength;
  }

  public boolean isInfoEnabled() {
    return logger.isLoggable(Level.INFO);
  }

  public boolean isTraceEnabled() {
    return logger.isLoggable(Level.FINEST);
  }

  public void trace(final String fmt, final Object... args) {
    log(Level.FINEST, null, null, fmt, args);
  }

  public void debug(final String fmt, final Object... args) {
    log(Level.FINE, null, null, fmt, args);
  }

  public void info(final String fmt, final Object... args) {
    log(Level.INFO, null, null, fmt, args);
  }

  public void warn(final ErrorCode code, final String fmt, final Object... args) {
    log(Level.WARNING, code, null, fmt, args);
  }

  public void warn(final ErrorCode code, final Throwable t, final String fmt, final Object... args) {
    log(Level.WARNING, code, t, fmt, args);
  }

  public void error(final ErrorCode code, final String fmt, final Object... args) {
    log(Level.SEVERE, code, null, fmt, args);
  }

  public void error(final ErrorCode code, final Throwable t, final String fmt, final Object... args) {
    log(Level.SEVERE, code, t, fmt, args);
  }

  /**
   * Records, at debug level, an exception that is deliberately not acted on.
   */
  public void ignoreException(final Throwable t) {
    ignoreException(t, "Ignored exception");
  }

  public void ignoreException(final Throwable t, final String what) {
    // Passing the text as the argument of "%s" keeps any percent sign in it from being read as a
    // format directive.
    log(Level.FINE, null, t, "%s", what);
  }

  private void log(final Level level, final ErrorCode code, final Throwable t, final String fmt, final Object... args) {
    if (!logger.isLoggable(level)) {
      return;
    }
    // With no arguments the format string is logged as it is, so a message holding a literal
    // percent sign does not make String.format throw.
    String msg = (args == null || args.length == 0) ? fmt : String.format(fmt, args);
    // For example, with a limit of 10 a 15-character message becomes its first 10 characters plus
    // "...", 13 in all; the error code prefix is added afterwards and is not counted.
    if (maxMessageLength >= 0 && msg != null && msg.length() > maxMessageLength) {
      msg = msg.substring(0, maxMessageLength) + "...";
    }
    // The throwable is null for the calls that have none, and Logger.log accepts that.
    logger.log(level, code == null ? msg : code + ": " + msg, t);
  }
}
