package com.bradato.sdk.search.query;

import com.bradato.util.ObjectUtils;

/**
 * Matches the documents that both its query and its filter match, scored by the query alone. Its
 * text form is {@code filter(query, filter)}.
 */
public class FilterQuery extends Query {

  private static final long serialVersionUID = 1750214930722310948L;

  private Query query;
  private Query filter;

  public Query getQuery() {
    return query;
  }

  public void setQuery(final Query query) {
    this.query = query;
  }

  public Query getFilter() {
    return filter;
  }

  public void setFilter(final Query filter) {
    this.filter = filter;
  }

  @Override
  public String toString(final boolean full) {
    // The query is written before the filter. Swapping them would change the text form.
    return QueryText.format("filter", getBoost(), parameters(), full, query, filter);
  }

  @Override
  public int hashCode() {
    // Hashes the query and the filter, the same fields that equals compares.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(super.hashCode(), query), filter);
  }

  @Override
  public boolean equals(final Object obj) {
    // The casts assume that super.equals has already rejected an object of another class.
    return super.equals(obj) && ObjectUtils.equals(query, ((FilterQuery) obj).query)
        && ObjectUtils.equals(filter, ((FilterQuery) obj).filter);
  }
}
