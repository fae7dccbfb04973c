package com.bradato.util;

import java.util.Date;

/**
 * The ISO 8601 UTC form the platform writes dates in, with milliseconds only when there are any.
 */
public final class BradatoDateFormat {

  private static final String SECONDS = "yyyy-MM-dd'T'HH:mm:ss'Z'";
  private static final String MILLISECONDS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

  private BradatoDateFormat() {
  }

  /**
   * @return for example "2024-01-31T12:00:00Z", or "2024-01-31T12:00:00.250Z" when the date has
   *         milliseconds
   */
  public static String formatMillisecondsOptional(final Date date) {
    // A date before 1970 gives a negative remainder, which is still non-zero, so its milliseconds
    // are written too. A null date throws.
    return DateUtils.formatDate(date, date.getTime() % 1000 == 0 ? SECONDS : MILLISECONDS,
        DateUtils.UTC);
  }

  /**
   * Reads what {@link #formatMillisecondsOptional} writes, and the other forms of
   * {@link DateUtils#parseDate(String)}.
   */
  public static Date parse(final String value) {
    return DateUtils.parseDate(value);
  }
}
