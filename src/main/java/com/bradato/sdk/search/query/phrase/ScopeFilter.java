/*
 * Pairs a scope name with the phrase it confines, both null until set, and includes both in the
 * text form, hash and equality along with the boost and parameters kept by Phrase.
 */
package com.bradato.sdk.search.query.phrase;

import com.bradato.sdk.search.query.QueryText;
import com.bradato.util.ObjectUtils;

/**
 * Matches its phrase only within the named scope. Its text form is
 * {@code scopeFilter("scope", phrase)}.
 */
public class ScopeFilter extends Phrase {

  private static final long serialVersionUID = -6472051938403345227L;

  private String scope;
  private Phrase phrase;

  public String getScope() {
    return scope;
  }

  public void setScope(final String scope) {
    this.scope = scope;
  }

  public Phrase getPhrase() {
    return phrase;
  }

  public void setPhrase(final Phrase phrase) {
    this.phrase = phrase;
  }

  @Override
  public String toString(final boolean full) {
    // The scope is written as a quoted string and the phrase in its own form, for example
    // scopeFilter("s", term("x")) for scope s and search term x.
    return QueryText.format("scopeFilter", getBoost(), parameters(), full, scope, phrase);
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(ObjectUtils.hashCode(super.hashCode(), scope), phrase);
  }

  @Override
  public boolean equals(final Object obj) {
    return super.equals(obj) && ObjectUtils.equals(scope, ((ScopeFilter) obj).scope)
        && ObjectUtils.equals(phrase, ((ScopeFilter) obj).phrase);
  }
}
