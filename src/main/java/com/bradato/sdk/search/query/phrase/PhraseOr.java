/*
 * Keeps an ordered, growable list of alternative phrases and writes, hashes and compares it along
 * with the inherited boost and parameters.
 */
package com.bradato.sdk.search.query.phrase;

import com.bradato.sdk.search.query.QueryText;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches where any of its terms occurs. Its text form is {@code phraseOr(term, ...)}.
 */
public class PhraseOr extends Phrase {

  private static final long serialVersionUID = -712030566427339207L;

  private final List<Phrase> terms = new ArrayList<Phrase>();

  public List<Phrase> getTerms() {
    return terms;
  }

  public void addTerm(final Phrase term) {
    terms.add(term);
  }

  @Override
  public String toString(final boolean full) {
    // The list is spread into one argument per term: terms a and b give phraseOr(term("a"),
    // term("b")), and an empty list gives phraseOr().
    return QueryText.format("phraseOr", getBoost(), parameters(), full, terms);
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + terms.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    return super.equals(obj) && terms.equals(((PhraseOr) obj).terms);
  }
}
