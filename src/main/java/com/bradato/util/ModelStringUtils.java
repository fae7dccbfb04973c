package com.bradato.util;

/**
 * Joins numbers for the compact forms of the model's serialization.
 */
public final class ModelStringUtils {

  private ModelStringUtils() {
  }

  public static String join(final int[] values, final char sep, final int count) {
    return join(values, sep, 0, count);
  }

  /**
   * @return {@code count} values from {@code start}, separated by {@code sep}
   */
  public static String join(final int[] values, final char sep, final int start, final int count) {
    // For {1, 2, 3}, separator ',', start 1 and count 2, this gives "2,3". A count of 0 gives "".
    final StringBuilder sb = new StringBuilder();
    for (int i = start; i < start + count; i++) {
      if (i > start) {
        sb.append(sep);
      }
      sb.append(values[i]);
    }
    return sb.toString();
  }
}
