package com.bradato.sdk.search.query;

import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.util.ObjectUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Matches the documents its query matches, and raises the score of those that its boost query
 * also matches and by the values of its score functions. Its text form is
 * {@code boost(query, boostQuery, "function", ...)}.
 */
public class BoostQuery extends Query {

  private static final long serialVersionUID = 6408923047719286113L;

  private Query query;
  private Query boostQuery;
  /**
   * Starts empty, so the getter and the text form never see null.
   */
  private FieldExpression[] scoreFunctions = new FieldExpression[0];

  public Query getQuery() {
    return query;
  }

  public void setQuery(final Query query) {
    this.query = query;
  }

  public Query getBoostQuery() {
    return boostQuery;
  }

  public void setBoostQuery(final Query boostQuery) {
    this.boostQuery = boostQuery;
  }

  /**
   * @return the score functions; empty, never null, when there are none
   */
  public FieldExpression[] getScoreFunctions() {
    return scoreFunctions;
  }

  public void setScoreFunctions(final List<FieldExpression> scoreFunctions) {
    // Copies the list into a new array, so later changes to the list do not reach this query. The
    // list must not be null.
    this.scoreFunctions = scoreFunctions.toArray(new FieldExpression[scoreFunctions.size()]);
  }

  @Override
  public String toString(final boolean full) {
    // Arrays.asList wraps the array without copying it.
    return QueryText.format("boost", getBoost(), parameters(), full, query, boostQuery, Arrays.asList(scoreFunctions));
  }

  @Override
  public int hashCode() {
    // Leaves out the score functions. Equals compares them too, so equal queries still hash alike.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(super.hashCode(), query), boostQuery);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    final BoostQuery o = (BoostQuery) obj;
    // Arrays.equals compares the functions element by element, so their order matters.
    return ObjectUtils.equals(query, o.query) && ObjectUtils.equals(boostQuery, o.boostQuery)
        && Arrays.equals(scoreFunctions, o.scoreFunctions);
  }
}
