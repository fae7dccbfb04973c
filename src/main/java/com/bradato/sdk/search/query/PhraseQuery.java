package com.bradato.sdk.search.query;

import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.query.phrase.SearchTerm;
import com.bradato.util.ObjectUtils;

/**
 * Matches the documents whose field holds the phrase. Its text form is
 * {@code phrase("field", phrase)}.
 */
public class PhraseQuery extends Query {

  private static final long serialVersionUID = -7924620148063392650L;

  private String field;
  private Phrase phrase;

  /**
   * Leaves the field and the phrase null until they are set.
   */
  public PhraseQuery() {
  }

  /**
   * Matches the documents whose field holds the text.
   *
   * @param field the field name
   * @param text the text, searched as one {@link SearchTerm}
   */
  public PhraseQuery(final String field, final String text) {
    this.field = field;
    // The text is not split up. It becomes one search term, and that term is the whole phrase.
    final SearchTerm term = new SearchTerm();
    term.setText(text);
    this.phrase = term;
  }

  public String getField() {
    return field;
  }

  public void setField(final String field) {
    this.field = field;
  }

  public Phrase getPhrase() {
    return phrase;
  }

  public void setPhrase(final Phrase phrase) {
    this.phrase = phrase;
  }

  @Override
  public String toString(final boolean full) {
    return QueryText.format("phrase", getBoost(), parameters(), full, field, phrase);
  }

  @Override
  public int hashCode() {
    // Hashes the field and the phrase, the same fields that equals compares.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(super.hashCode(), field), phrase);
  }

  @Override
  public boolean equals(final Object obj) {
    // The casts assume that super.equals has already rejected an object of another class.
    return super.equals(obj) && ObjectUtils.equals(field, ((PhraseQuery) obj).field)
        && ObjectUtils.equals(phrase, ((PhraseQuery) obj).phrase);
  }
}
