package com.bradato.sdk.search.query.phrase;

import com.bradato.sdk.search.query.QueryText;
import com.bradato.util.ObjectUtils;

/**
 * Matches a scope (a tagged region of the text, such as a sentence) by its name. Its text form is
 * {@code scope("text")}.
 */
public class ScopeTerm extends Phrase {

  private static final long serialVersionUID = 3337617398212505830L;

  /**
   * This extends Phrase, not PhraseTerm, so a scope term has no offsets or annotations.
   */
  private String text;

  public String getText() {
    return text;
  }

  public void setText(final String text) {
    this.text = text;
  }

  @Override
  public String toString(final boolean full) {
    // An unset text is written as the bare word null.
    return QueryText.format("scope", getBoost(), parameters(), full, text);
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), text);
  }

  @Override
  public boolean equals(final Object obj) {
    return super.equals(obj) && ObjectUtils.equals(text, ((ScopeTerm) obj).text);
  }
}
