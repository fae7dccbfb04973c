package com.bradato.util.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bradato.sdk.search.query.BooleanAndQuery;
import com.bradato.sdk.search.query.QueryString;

import org.junit.Test;

public class QueryParsersTest {

  @Test
  public void readsBackTheFullFormOfAQueryString() {
    final QueryString q = new QueryString("title:\"big dog\" \\ (x, y)", "simple");
    q.setBoost(250);
    q.setParameter("int", 1);
    q.setParameter("long", -2L);
    q.setParameter("float", 2.5f);
    q.setParameter("double", 1e-3);
    q.setParameter("bool", false);
    q.setParameter("null", null);
    q.setParameter("text", "a=b, {c}");
    assertEquals(q, new QueryParsers().parseQuery(q.toString(true)));

    final QueryString plain = new QueryString(null);
    assertEquals(plain, new QueryParsers().parseQuery(plain.toString(true)));
  }

  @Test
  public void rejectsOtherQueryTypesAndMalformedText() {
    final BooleanAndQuery and = new BooleanAndQuery();
    and.add(new QueryString("a"));
    for (final String text : new String[] {and.toString(true), "query(\"a\"", "query(\"a\")^x", "query(\"a\") b",
        "query(1)"}) {
      try {
        new QueryParsers().parseQuery(text);
        fail("accepted " + text);
      } catch (final IllegalArgumentException expected) {
        // expected
      }
    }
  }
}
