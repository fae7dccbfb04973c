package com.bradato.util;

/**
 * String helpers: those of commons-lang, and the parsing of int arrays.
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {

  /**
   * Parses separated integers, such as "1,2,3".
   *
   * @param value the text; null or blank gives an empty array
   * @param sep the separator
   * @param size the expected count, used to size the result; fewer or more values are allowed
   * @return the parsed values
   */
  public static int[] splitIntArray(final String value, final char sep, final int size) {
    if (isBlank(value)) {
      return new int[0];
    }
    // commons-lang's split skips empty tokens, so "1,,2" gives {1, 2}. A non-numeric part throws
    // NumberFormatException.
    final String[] parts = split(value, sep);
    final int[] result = new int[parts.length];
    for (int i = 0; i < parts.length; i++) {
      result[i] = Integer.parseInt(parts[i].trim());
    }
    return result;
  }
}
