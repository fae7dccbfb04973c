package com.bradato.util;

/**
 * Object helpers: those of commons-lang, plus hash combining, null-safe comparison and lenient
 * boolean parsing.
 */
public class ObjectUtils extends org.apache.commons.lang.ObjectUtils {

  /**
   * Combines a hash code with that of another object (null counts as 0).
   */
  public static int hashCode(final int seed, final Object o) {
    // The usual 31 multiplier: a seed of 7 and a null object give 217.
    return 31 * seed + (o == null ? 0 : o.hashCode());
  }

  /**
   * Compares two values; null sorts before any value.
   */
  public static <T extends Comparable<? super T>> int compareTo(final T a, final T b) {
    // Delegates to commons-lang's compare, which puts null first.
    return compare(a, b);
  }

  /**
   * @return true for "true", "yes", "on" or "1", false for "false", "no", "off" or "0" (case
   *         ignored), the default for anything else or null
   */
  public static boolean toBooleanValue(final String value, final boolean defaultValue) {
    final Boolean b = parseBoolean(value);
    return b == null ? defaultValue : b;
  }

  /**
   * @return the boolean the text stands for (see {@link #toBooleanValue}), or null
   */
  public static Boolean parseBoolean(final String value) {
    if (value == null) {
      return null;
    }
    // Trimmed and lower-cased, so " YES " is true. The empty text matches nothing and gives null.
    final String v = value.trim().toLowerCase();
    if (v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1")) {
      return Boolean.TRUE;
    } else if (v.equals("false") || v.equals("no") || v.equals("off") || v.equals("0")) {
      return Boolean.FALSE;
    }
    return null;
  }
}
