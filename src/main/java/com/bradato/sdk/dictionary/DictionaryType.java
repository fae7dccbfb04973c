package com.bradato.sdk.dictionary;

/**
 * What a dictionary is used for at query time.
 */
public enum DictionaryType {
  /**
   * Compared by identity in both equals methods, and hashed into DictionaryInfo's hash.
   */
  SYNONYM, ACRONYM, STOPWORD, SPELLCHECK
}
