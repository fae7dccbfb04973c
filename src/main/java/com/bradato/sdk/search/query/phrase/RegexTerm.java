package com.bradato.sdk.search.query.phrase;

import com.bradato.sdk.search.query.QueryText;

/**
 * A term matched by a regular expression. Its text form is {@code regex("text")}.
 */
public class RegexTerm extends PhraseTerm {

  private static final long serialVersionUID = 6240388108217375024L;

  @Override
  public String toString(final boolean full) {
    // The pattern is quoted with backslashes doubled, so \d is written as "\\d".
    return QueryText.format("regex", getBoost(), parameters(), full, getText());
  }
}
