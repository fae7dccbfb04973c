/*
 * Holds one inner query, set after construction, whose matches it negates. toString(full) passes
 * "not", the boost, the parameters and that query to QueryText.format. hashCode and equals add the
 * query to the base checks.
 */
package com.bradato.sdk.search.query;

import com.bradato.util.ObjectUtils;

/**
 * Matches the documents that its query does not match. Its text form is {@code not(query)}.
 */
public class BooleanNotQuery extends Query {

  private static final long serialVersionUID = 3398176206843165310L;

  private Query query;

  public Query getQuery() {
    return query;
  }

  public void setQuery(final Query query) {
    this.query = query;
  }

  @Override
  public String toString(final boolean full) {
    return QueryText.format("not", getBoost(), parameters(), full, query);
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), query);
  }

  @Override
  public boolean equals(final Object obj) {
    // The cast runs only after super.equals has accepted obj.
    return super.equals(obj) && ObjectUtils.equals(query, ((BooleanNotQuery) obj).query);
  }
}
