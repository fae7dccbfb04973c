package com.bradato.sdk.search;

/**
 * What is highlighted in the results: each matching query term, or whole matching phrases.
 */
public enum HighlightMode {
  /**
   * Java serialization writes enums by name, so renaming a constant breaks messages serialized
   * before the rename.
   */
  TERMS, PHRASES
}
