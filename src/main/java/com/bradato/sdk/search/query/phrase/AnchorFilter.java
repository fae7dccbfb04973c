package com.bradato.sdk.search.query.phrase;

import com.bradato.sdk.search.query.QueryText;
import com.bradato.util.ObjectUtils;

/**
 * Matches its phrase only at the start of the field, at its end, or as the whole field. Its text
 * form is {@code anchor(mode, phrase)}.
 */
public class AnchorFilter extends Phrase {

  private static final long serialVersionUID = 1093482361510474417L;

  /**
   * Where the phrase must stand.
   */
  public enum AnchorMode {
    START, END, BOTH
  }

  /**
   * Without setMode a filter anchors at the start.
   */
  private AnchorMode mode = AnchorMode.START;
  private Phrase phrase;

  public AnchorMode getMode() {
    return mode;
  }

  public void setMode(final AnchorMode mode) {
    this.mode = mode;
  }

  public Phrase getPhrase() {
    return phrase;
  }

  public void setPhrase(final Phrase phrase) {
    this.phrase = phrase;
  }

  @Override
  public String toString(final boolean full) {
    // The mode is written as its lower-case name, e.g. anchor(both, term("x")).
    return QueryText.format("anchor", getBoost(), parameters(), full, mode, phrase);
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode() + mode.hashCode(), phrase);
  }

  @Override
  public boolean equals(final Object obj) {
    // Enum constants are single instances, so == compares modes exactly.
    return super.equals(obj) && mode == ((AnchorFilter) obj).mode
        && ObjectUtils.equals(phrase, ((AnchorFilter) obj).phrase);
  }
}
