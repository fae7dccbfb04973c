package com.bradato.sdk.dictionary;

/**
 * How the entries of a dictionary come about: edited by hand, or derived from the values of
 * index fields and the documents of data-source queries.
 */
public enum DictionaryMode {
  /**
   * DERIVED dictionaries take their terms from DictionaryInfo's derived fields and data sources.
   */
  MANUAL, DERIVED
}
