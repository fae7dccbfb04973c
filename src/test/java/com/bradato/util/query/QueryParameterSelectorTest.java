/*
 * Checks QueryParameterSelector as a QueryHandler. The local walk visits a query tree depth first,
 * parent before children, and keeps each node for which handleQuery returns non-null. The tree
 * mixes AND, OR and NOT nodes with QueryStrings whose "zone" parameter is a string, a number or
 * absent.
 */
package com.bradato.util.query;

import static org.junit.Assert.assertEquals;

import com.bradato.sdk.search.query.BooleanAndQuery;
import com.bradato.sdk.search.query.BooleanNotQuery;
import com.bradato.sdk.search.query.BooleanOrQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class QueryParameterSelectorTest {

  /**
   * Builds a QueryString from text and, only when param is non-null, sets that one parameter.
   */
  private static QueryString query(final String text, final String param, final Object value) {
    final QueryString q = new QueryString(text);
    if (param != null) {
      q.setParameter(param, value);
    }
    return q;
  }

  /** Walks the tree depth first and keeps what the handler keeps. */
  private static void walk(final Query node, final QueryHandler handler, final List<Query> kept) {
    if (handler.handleQuery(node) != null) {
      kept.add(node);
    }
    // Nodes that are Iterable give their children; otherwise a BooleanNotQuery gives its single
    // child through getQuery, and any other node is a leaf.
    if (node instanceof Iterable) {
      for (final Object child : (Iterable<?>) node) {
        walk((Query) child, handler, kept);
      }
    } else if (node instanceof BooleanNotQuery) {
      walk(((BooleanNotQuery) node).getQuery(), handler, kept);
    }
  }

  @Test
  public void selectsTheSubQueriesCarryingTheParameterValue() {
    final QueryString a = query("a", "zone", "news");
    final QueryString b = query("b", "zone", "news");
    final QueryString c = query("c", "zone", 7);
    final BooleanOrQuery or = new BooleanOrQuery();
    or.add(b);
    or.add(query("d", "zone", "web"));
    final BooleanNotQuery not = new BooleanNotQuery();
    not.setQuery(c);
    final BooleanAndQuery root = new BooleanAndQuery();
    root.add(a);
    root.add(or);
    root.add(not);
    root.add(query("e", null, null));

    final List<Query> kept = new ArrayList<Query>();
    walk(root, new QueryParameterSelector("zone", "news"), kept);
    // Only a and b carry "news": d has "web", c has the number 7, e has no parameter, and the
    // boolean nodes themselves are not kept; a comes before b because the walk reaches the AND's
    // children before the OR's children.
    assertEquals(Arrays.asList(a, b), kept);

    // a non-string value matches by its text form
    kept.clear();
    // c's parameter is the Integer 7, yet a selector for the string "7" keeps it and nothing else.
    walk(root, new QueryParameterSelector("zone", "7"), kept);
    assertEquals(Arrays.<Query>asList(c), kept);
  }
}
