package com.bradato.sdk.search.query;

import com.bradato.util.ObjectUtils;

/**
 * A query that a plug-in of the search platform carries out, chosen by name and configured by
 * the query's parameters. Its text form is {@code plugin("name")}.
 */
public class QueryPlugin extends Query {

  private static final long serialVersionUID = 2975542217760313985L;

  private final String name;

  public QueryPlugin(final String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString(final boolean full) {
    // The name is written quoted; a null name is written as the bare word null.
    return QueryText.format("plugin", getBoost(), parameters(), full, name);
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), name);
  }

  @Override
  public boolean equals(final Object obj) {
    // super.equals has already checked the class, so the cast cannot fail.
    return super.equals(obj) && ObjectUtils.equals(name, ((QueryPlugin) obj).name);
  }
}
