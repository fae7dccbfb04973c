package com.bradato.sdk.search.query.phrase;

import com.bradato.sdk.search.query.QueryText;

/**
 * A term with wildcards: {@code *} matches any characters and {@code ?} one. Its text form is {@code wildcard("text")}.
 */
public class WildcardTerm extends PhraseTerm {

  private static final long serialVersionUID = 1548271632958120380L;

  @Override
  public String toString(final boolean full) {
    // The * and ? are written as they are; only quotes and backslashes are escaped.
    return QueryText.format("wildcard", getBoost(), parameters(), full, getText());
  }
}
