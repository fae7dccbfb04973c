package com.bradato.sdk.search.query.phrase;

import com.bradato.sdk.search.query.QueryText;

/**
 * A term matched as it is (after the usual linguistic processing). Its text form is {@code term("text")}.
 */
public class SearchTerm extends PhraseTerm {

  private static final long serialVersionUID = -3860497612530281475L;

  @Override
  public String toString(final boolean full) {
    // Only the text is written; offsets and annotations stay out of the text form.
    return QueryText.format("term", getBoost(), parameters(), full, getText());
  }
}
