/*
 * Defines linguistic processing error codes under the category "LINGUISTIC_PROCESSING" and adds a
 * fixed English prefix to the formatted message of one of them, UNSPECIFIED_LOCALE_WARNING. The
 * prefix check compares by reference with that constant, which relies on the private constructors
 * keeping each code a single instance.
 */
package com.bradato.sdk.error;

import java.util.Locale;

public final class LinguisticProcessingError extends ErrorCode {

  private static final String   CATEGORY_LINGUISTIC_PROCESSING = "LINGUISTIC_PROCESSING";


  /**
   * Creates an error code from the constant LinguisticProcessingError.CATEGORY_LINGUISTIC_PROCESSING and a numerical ID.
   */
  private LinguisticProcessingError(long num) {
    super(CATEGORY_LINGUISTIC_PROCESSING ,num);
  }

  private LinguisticProcessingError() {}

   public static final ErrorCode  CLUSTERING_FAILED = new LinguisticProcessingError(1);
   public static final ErrorCode  LANGUAGE_IDENTIFICATION_FAILED = new LinguisticProcessingError(2);
   public static final ErrorCode  FILE_VERSION_MISMATCH = new LinguisticProcessingError(3);
   public static final ErrorCode  TOKENIZATION_ERROR = new LinguisticProcessingError(4);
   public static final ErrorCode  UNTOKENIZED_ERROR = new LinguisticProcessingError(5);
   public static final ErrorCode  TRANSFORM_CONFIGURATION_ERROR = new LinguisticProcessingError(6);
   /**
    * Numbered 900, apart from the 1 to 6 range the other codes here use.
    */
   public static final ErrorCode  UNSPECIFIED_LOCALE_WARNING = new LinguisticProcessingError(900);


   /**
    * {@inheritDoc}
    */
   @Override
   public String formatError(Locale locale, String... context) {
     // this code gets a fixed English prefix before the formatted context
     if (this==UNSPECIFIED_LOCALE_WARNING) {
       return "Keyphrase ommitted, no language model for locale: " + super.formatError(locale, context);
     }
     // All other codes get the base formatting unchanged.
     return super.formatError(locale, context);
   }
}
