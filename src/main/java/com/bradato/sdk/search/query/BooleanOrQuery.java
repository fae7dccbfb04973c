package com.bradato.sdk.search.query;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Matches the documents that any of its queries match. Iterating gives the queries in the order they were added. Its text form is
 * {@code or(query, ...)}.
 */
public class BooleanOrQuery extends Query implements Iterable<Query> {

  private static final long serialVersionUID = -6720463302127751684L;

  private final List<Query> queries = new ArrayList<Query>();

  /**
   * Null and duplicate queries are kept as given, and none is checked.
   */
  public void add(final Query query) {
    queries.add(query);
  }

  @Override
  public Iterator<Query> iterator() {
    return queries.iterator();
  }

  @Override
  public String toString(final boolean full) {
    return QueryText.format("or", getBoost(), parameters(), full, queries);
  }

  @Override
  public int hashCode() {
    // Uses the hash of the list, so the order of the queries matters here, as it does in equals.
    return 31 * super.hashCode() + queries.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    // The cast assumes that super.equals has already rejected an object of another class.
    return super.equals(obj) && queries.equals(((BooleanOrQuery) obj).queries);
  }
}
