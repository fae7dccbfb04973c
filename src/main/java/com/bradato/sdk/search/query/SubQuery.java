package com.bradato.sdk.search.query;

import com.bradato.util.ObjectUtils;

/**
 * A query nested as one unit in another, so that its boost and parameters apply to it as a whole. Its text form is {@code sub(query)}.
 */
public class SubQuery extends Query {

  private static final long serialVersionUID = -8841032577036611370L;

  private Query query;

  public Query getQuery() {
    return query;
  }

  public void setQuery(final Query query) {
    this.query = query;
  }

  @Override
  public String toString(final boolean full) {
    // The nested query is written with the same full flag, so its own boost and parameters appear
    // in the full form; unset, it is sub(null).
    return QueryText.format("sub", getBoost(), parameters(), full, query);
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), query);
  }

  @Override
  public boolean equals(final Object obj) {
    return super.equals(obj) && ObjectUtils.equals(query, ((SubQuery) obj).query);
  }
}
