package com.bradato.sdk.error;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An error code: a category and a number within it. The constants of the subclasses register
 * themselves, so that {@link #getErrorCode(String, long)} finds the very same instance again and
 * codes can be compared with ==.
 */
public abstract class ErrorCode implements Serializable {

  private static final long serialVersionUID = -4021571410476442404L;

  /**
   * Keyed as category, a dash, then the number. Concurrent because subclass constants register
   * during class initialization, which may run on any thread.
   */
  private static final Map<String, ErrorCode> REGISTRY = new ConcurrentHashMap<String, ErrorCode>();

  private final String category;
  private final long code;

  /**
   * For marshalling only.
   */
  protected ErrorCode() {
    this(null, 0, false);
  }

  protected ErrorCode(final String category, final long code) {
    this(category, code, true);
  }

  /**
   * @param register whether the code goes into the lookup table of {@link #getErrorCode}
   */
  protected ErrorCode(final String category, final long code, final boolean register) {
    this.category = category;
    this.code = code;
    if (register) {
      // putIfAbsent keeps the first instance per key; a later duplicate is never returned by
      // lookup or readResolve.
      REGISTRY.putIfAbsent(key(category, code), this);
    }
  }

  private static String key(final String category, final long code) {
    // For example, KERNEL and 5 give KERNEL-5.
    return category + '-' + code;
  }

  /**
   * @return the registered code with this category and number, or null when there is none
   */
  public static ErrorCode getErrorCode(final String category, final long code) {
    return REGISTRY.get(key(category, code));
  }

  public String getCategory() {
    return category;
  }

  public long getCode() {
    return code;
  }

  /**
   * Formats the error text from the error context (the arguments the error was raised with).
   *
   * @param locale the locale of the text; null for the default
   * @param context the arguments
   * @return the arguments joined by ", ", or this code when there are none
   */
  public String formatError(final Locale locale, final String... context) {
    if (context == null || context.length == 0) {
      return toString();
    }
    return String.join(", ", context);
  }

  /**
   * Keeps a deserialized code identical to the registered constant.
   */
  protected Object readResolve() throws ObjectStreamException {
    final ErrorCode registered = getErrorCode(category, code);
    // A code whose class has not been initialized in this JVM is not registered yet, so the
    // deserialized copy is kept and == fails.
    return registered != null ? registered : this;
  }

  @Override
  public String toString() {
    return key(category, code);
  }
}
