package com.bradato.sdk.token;

/**
 * What linguistic processing made a token or found about it. A set of annotations is kept as a
 * bit mask, each annotation having its own bit.
 */
public enum TokenAnnotation {
  /** The token is a stem of the word. */
  STEM,
  /** The token is a lemma (dictionary form) of the word. */
  LEMMA,
  /** The token is a synonym of the word. */
  SYNONYM,
  /** The token is the expansion of an acronym, or the acronym of the words. */
  ACRONYM,
  /** The token is a spelling correction of the word. */
  SPELLING,
  /** The word is a stop word. */
  STOPWORD;

  /**
   * @return the bit of this annotation in a mask of annotations
   */
  public long mask() {
    // A long has 64 bits, so at most 64 constants fit. Reordering or inserting constants changes
    // the bits of masks already stored.
    return 1L << ordinal();
  }
}
