package com.bradato.sdk.search.query;

import com.bradato.sdk.search.query.phrase.PhraseTerm;
import com.bradato.util.ObjectUtils;

/**
 * Matches the documents whose facet field holds a term, such as the value of a facet bucket the
 * user picked. Its text form is {@code facet("field", term)}.
 */
public class FacetQuery extends Query {

  private static final long serialVersionUID = -5567703380612243928L;

  private String field;
  private PhraseTerm term;

  public String getField() {
    return field;
  }

  public void setField(final String field) {
    this.field = field;
  }

  public PhraseTerm getTerm() {
    return term;
  }

  public void setTerm(final PhraseTerm term) {
    this.term = term;
  }

  @Override
  public String toString(final boolean full) {
    // The field is written before the term, as in the text form.
    return QueryText.format("facet", getBoost(), parameters(), full, field, term);
  }

  @Override
  public int hashCode() {
    // Hashes the field and the term, the same fields that equals compares.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(super.hashCode(), field), term);
  }

  @Override
  public boolean equals(final Object obj) {
    // The casts assume that super.equals has already rejected an object of another class.
    return super.equals(obj) && ObjectUtils.equals(field, ((FacetQuery) obj).field)
        && ObjectUtils.equals(term, ((FacetQuery) obj).term);
  }
}
