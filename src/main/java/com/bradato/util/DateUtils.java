package com.bradato.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date parsing and formatting with explicit patterns and time zones.
 */
public final class DateUtils {

  public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

  /** The patterns {@link #parseDate(String)} tries, most precise first. */
  private static final String[] PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX",
      "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" };

  private DateUtils() {
  }

  private static SimpleDateFormat format(final String pattern, final TimeZone zone) {
    // A new format on each call, because SimpleDateFormat keeps state while parsing and
    // formatting.
    final SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
    // Strict, so a month of 13 or a day of 32 fails instead of rolling over.
    f.setLenient(false);
    f.setTimeZone(zone);
    return f;
  }

  public static Date parseDate(final String value, final String pattern, final TimeZone zone) throws ParseException {
    return format(pattern, zone).parse(value);
  }

  public static String formatDate(final Date date, final String pattern, final TimeZone zone) {
    return format(pattern, zone).format(date);
  }

  /**
   * Parses an ISO 8601 date or date-time (UTC unless it names a zone).
   *
   * @throws IllegalArgumentException when the text is no such date
   */
  public static Date parseDate(final String value) {
    // Parsing reads a leading match and ignores the rest, so a shorter pattern tried earlier would
    // drop the milliseconds or zone. That is why the most precise pattern goes first.
    for (final String pattern : PATTERNS) {
      try {
        return parseDate(value, pattern, UTC);
      } catch (final ParseException e) {
        // try the next pattern
      }
    }
    throw new IllegalArgumentException("Not a date: " + value);
  }
}
