package com.bradato.sdk.search;

import java.util.Locale;

/**
 * How the scores of the joined (child) documents roll up into the score of the document they are joined to: not at all, their maximum, or their sum. Its external form is the lower-case name.
 */
public enum JoinRollupMode {
  NONE, MAX, SUM;

  /**
   * @param value the external form or the name, case ignored
   * @return the mode
   * @throws IllegalArgumentException for an unknown mode
   */
  public static JoinRollupMode fromExternal(final String value) {
    // Does not trim: "max" gives MAX, but " max" throws IllegalArgumentException. toString gives
    // "max", which reads back here.
    return valueOf(value.toUpperCase(Locale.ROOT));
  }

  @Override
  public String toString() {
    return name().toLowerCase(Locale.ROOT);
  }
}
