package com.bradato.sdk.geo;

import java.util.Locale;

/**
 * The unit of a distance, such as the radius of a
 * {@link com.bradato.sdk.search.query.GeoDistanceQuery}. Its external form is the lower-case
 * name.
 */
public enum DistanceUnits {
  KILOMETERS, MILES;

  /**
   * @param value the external form, case ignored
   * @return the units
   * @throws IllegalArgumentException for unknown units
   */
  public static DistanceUnits fromExternal(final String value) {
    // Locale.ROOT keeps "kilometers" upper-casing to KILOMETERS under a Turkish locale too; a null
    // value throws NullPointerException.
    return valueOf(value.toUpperCase(Locale.ROOT));
  }

  @Override
  public String toString() {
    return name().toLowerCase(Locale.ROOT);
  }
}
