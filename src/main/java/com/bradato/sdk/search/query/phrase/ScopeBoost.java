package com.bradato.sdk.search.query.phrase;

import com.bradato.sdk.search.query.QueryText;
import com.bradato.util.ObjectUtils;

/**
 * Matches its phrase, and raises the score where it falls within the scope phrase; the
 * completeness boost is added by how much of the scope the phrase covers. Its text form is
 * {@code scopeBoost(completenessBoost, phrase, scope)}.
 */
public class ScopeBoost extends Phrase {

  private static final long serialVersionUID = 2636591305167214468L;

  private int completenessBoost;
  private Phrase phrase;
  /**
   * Unlike ScopeFilter, the scope here is a phrase, written in its own text form.
   */
  private Phrase scope;

  public int getCompletenessBoost() {
    return completenessBoost;
  }

  public void setCompletenessBoost(final int completenessBoost) {
    this.completenessBoost = completenessBoost;
  }

  public Phrase getPhrase() {
    return phrase;
  }

  public void setPhrase(final Phrase phrase) {
    this.phrase = phrase;
  }

  public Phrase getScope() {
    return scope;
  }

  public void setScope(final Phrase scope) {
    this.scope = scope;
  }

  @Override
  public String toString(final boolean full) {
    // The completeness boost is written first, before the phrase and the scope, e.g.
    // scopeBoost(20, term("a"), scope("s")).
    return QueryText.format("scopeBoost", getBoost(), parameters(), full, completenessBoost, phrase, scope);
  }

  @Override
  public int hashCode() {
    // The completeness boost is left out of the hash; equals still compares it.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(super.hashCode(), phrase), scope);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    final ScopeBoost o = (ScopeBoost) obj;
    return completenessBoost == o.completenessBoost && ObjectUtils.equals(phrase, o.phrase)
        && ObjectUtils.equals(scope, o.scope);
  }
}
