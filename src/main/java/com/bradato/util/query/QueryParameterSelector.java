package com.bradato.util.query;

import com.bradato.sdk.search.query.Query;

/**
 * {@link QueryHandler} implementation that selects any queries that have a specified parameter of
 * a specified value.
 */
public final class QueryParameterSelector implements QueryHandler {
  private final String parameter;
  private final String value;
  
  public QueryParameterSelector(String parameter, String value) {
    this.parameter = parameter;
    this.value = value;
  }
  
  /**
   * Returns the node itself when it matches and null when it does not; a missing parameter never
   * matches. The comparison uses toString, so a non-string parameter matches by its text form.
   */
  @Override
  public Query handleQuery(Query node) {
    Object actual = node.getParameter(parameter);
    if (actual != null && actual.toString().equals(value)) {
      return node;
    }
    return null;
  }
}
