package com.bradato.sdk.dictionary;

/**
 * How a matched term is expanded by its dictionary entries: as its dictionary says (DEFAULT),
 * by adding the entries to the term, or by replacing the term with them.
 */
public enum ExpansionMode {
  /**
   * DEFAULT is the starting value in both DictionaryEntry and DictionaryInfo.
   */
  DEFAULT, EXPAND, REPLACE
}
