package com.bradato.util;

import java.util.Locale;

/**
 * Locale helpers.
 */
public final class LocaleUtils {

  private LocaleUtils() {
  }

  /**
   * Reads a BCP 47 language tag such as "en-US"; the underscore form "en_US" is taken too.
   *
   * @return the locale, or null for null or an empty tag
   */
  public static Locale parseLocale(final String languageTag) {
    if (languageTag == null || languageTag.isEmpty()) {
      return null;
    }
    // An ill-formed tag does not throw; forLanguageTag keeps whatever parts it can read.
    return Locale.forLanguageTag(languageTag.replace('_', '-'));
  }
}
