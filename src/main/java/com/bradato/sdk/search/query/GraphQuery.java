package com.bradato.sdk.search.query;

import com.bradato.util.ObjectUtils;

/**
 * Matches the documents reached from those its query matches by following links: the link field
 * of a document holds the id-field values of the documents it links to. Its text form is
 * {@code graph("linkField", "idField", query)}.
 */
public class GraphQuery extends Query {

  private static final long serialVersionUID = -4106355282937064176L;

  private String linkField;
  private String idField;
  private Query query;

  public String getLinkField() {
    return linkField;
  }

  public void setLinkField(final String linkField) {
    this.linkField = linkField;
  }

  public String getIdField() {
    return idField;
  }

  public void setIdField(final String idField) {
    this.idField = idField;
  }

  public Query getQuery() {
    return query;
  }

  public void setQuery(final Query query) {
    this.query = query;
  }

  @Override
  public String toString(final boolean full) {
    // The link field comes before the id field. Swapping these two strings would swap their
    // meaning in the text form.
    return QueryText.format("graph", getBoost(), parameters(), full, linkField, idField, query);
  }

  @Override
  public int hashCode() {
    // Hashes only the link field and the query. Equals compares these too, so equal queries still
    // hash alike.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(super.hashCode(), linkField), query);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    final GraphQuery o = (GraphQuery) obj;
    // The cast assumes that super.equals has already rejected an object of another class.
    return ObjectUtils.equals(linkField, o.linkField) && ObjectUtils.equals(idField, o.idField)
        && ObjectUtils.equals(query, o.query);
  }
}
