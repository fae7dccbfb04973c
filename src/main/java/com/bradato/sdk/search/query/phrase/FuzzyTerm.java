package com.bradato.sdk.search.query.phrase;

import com.bradato.sdk.search.query.QueryText;

/**
 * A term that also matches similar terms: the similarity (0 to 100, 50 by default) is how close a
 * term must be, and the prefix length how many leading characters must match exactly. Its text
 * form is {@code fuzzy("text", similarity, prefixLength)}.
 */
public class FuzzyTerm extends PhraseTerm {

  private static final long serialVersionUID = -2019438506223380617L;

  private int similarity = 50;
  private int prefixLength;

  public int getSimilarity() {
    return similarity;
  }

  public void setSimilarity(final int similarity) {
    this.similarity = similarity;
  }

  public int getPrefixLength() {
    return prefixLength;
  }

  public void setPrefixLength(final int prefixLength) {
    this.prefixLength = prefixLength;
  }

  @Override
  public String toString(final boolean full) {
    // Only the text, not offsets or annotations, is written, e.g. fuzzy("colour", 50, 0) with the
    // defaults.
    return QueryText.format("fuzzy", getBoost(), parameters(), full, getText(), similarity, prefixLength);
  }

  @Override
  public int hashCode() {
    // The prefix length is left out of the hash; equal terms still hash alike since equals
    // compares it.
    return 31 * super.hashCode() + similarity;
  }

  @Override
  public boolean equals(final Object obj) {
    return super.equals(obj) && similarity == ((FuzzyTerm) obj).similarity
        && prefixLength == ((FuzzyTerm) obj).prefixLength;
  }
}
