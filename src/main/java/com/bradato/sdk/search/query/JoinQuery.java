package com.bradato.sdk.search.query;

import com.bradato.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the documents its query matches with those of its clauses (see {@link JoinClause}). Its
 * text form is {@code join(query, clause, ...)}.
 */
public class JoinQuery extends Query {

  private static final long serialVersionUID = 2410376850924417708L;

  private Query query;
  private final List<JoinClause> clauses = new ArrayList<JoinClause>();

  public Query getQuery() {
    return query;
  }

  public void setQuery(final Query query) {
    this.query = query;
  }

  /**
   * @return the clauses in the order they were added
   */
  public Iterable<JoinClause> getClauses() {
    return clauses;
  }

  /**
   * The list holds the clause itself, so later changes to the clause change this query's text form
   * and equality.
   */
  public void add(final JoinClause clause) {
    clauses.add(clause);
  }

  @Override
  public String toString(final boolean full) {
    return QueryText.format("join", getBoost(), parameters(), full, query, clauses);
  }

  @Override
  public int hashCode() {
    // Hashes the query and the clause list, so the order of the clauses matters here, as it does
    // in equals.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(super.hashCode(), query), clauses);
  }

  @Override
  public boolean equals(final Object obj) {
    // The cast assumes that super.equals has already rejected an object of another class. The
    // clauses must match in the same order.
    return super.equals(obj) && ObjectUtils.equals(query, ((JoinQuery) obj).query)
        && clauses.equals(((JoinQuery) obj).clauses);
  }
}
