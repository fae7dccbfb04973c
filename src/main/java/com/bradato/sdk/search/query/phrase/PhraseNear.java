package com.bradato.sdk.search.query.phrase;

import com.bradato.sdk.search.query.QueryText;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches where its terms occur within a distance (in tokens) of each other, in order when
 * ordered; with a minimum, that many of the terms suffice (0 means all). Its text form is
 * {@code near(distance, ordered, minimum, term, ...)}.
 */
public class PhraseNear extends Phrase {

  private static final long serialVersionUID = 5095832127046470411L;

  private boolean ordered;
  private int distance;
  private int minimum;
  /**
   * getTerms returns this list itself, so changes through it change the phrase and its hash.
   */
  private final List<Phrase> terms = new ArrayList<Phrase>();

  public boolean isOrdered() {
    return ordered;
  }

  public void setOrdered(final boolean ordered) {
    this.ordered = ordered;
  }

  public int getDistance() {
    return distance;
  }

  public void setDistance(final int distance) {
    this.distance = distance;
  }

  public int getMinimum() {
    return minimum;
  }

  public void setMinimum(final int minimum) {
    this.minimum = minimum;
  }

  public List<Phrase> getTerms() {
    return terms;
  }

  public void addTerm(final Phrase term) {
    terms.add(term);
  }

  @Override
  public String toString(final boolean full) {
    // Written in the order distance, ordered, minimum, then each term, e.g. near(3, true, 0,
    // term("a"), term("b")).
    return QueryText.format("near", getBoost(), parameters(), full, distance, ordered, minimum, terms);
  }

  @Override
  public int hashCode() {
    // Only the terms are hashed; the other fields are compared in equals.
    return 31 * super.hashCode() + terms.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    final PhraseNear o = (PhraseNear) obj;
    return ordered == o.ordered && distance == o.distance && minimum == o.minimum && terms.equals(o.terms);
  }
}
