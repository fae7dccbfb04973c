/*
 * Checks that QueryParsers.parseQuery reads back the full text form of a QueryString, including
 * boost and typed parameters. It also checks that IllegalArgumentException is thrown for unknown
 * function names, unbalanced or trailing text, wrong argument kinds and bad option values.
 */
package com.bradato.util.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bradato.sdk.search.query.QueryString;

import org.junit.Test;

public class QueryParsersTest {

  @Test
  public void readsBackTheFullFormOfAQueryString() {
    // The query text holds quotes, a backslash, parentheses and a comma, so the full form has to
    // escape each one for the parse to give the same text back.
    final QueryString q = new QueryString("title:\"big dog\" \\ (x, y)", "simple");
    q.setBoost(250);
    // One parameter for each value type, including null and a string with =, a comma and braces,
    // which the parameter block itself uses.
    q.setParameter("int", 1);
    q.setParameter("long", -2L);
    q.setParameter("float", 2.5f);
    q.setParameter("double", 1e-3);
    q.setParameter("bool", false);
    q.setParameter("null", null);
    q.setParameter("text", "a=b, {c}");
    // toString(true) gives the full form, and the parsed copy must equal the original, including
    // its boost and parameters.
    assertEquals(q, new QueryParsers().parseQuery(q.toString(true)));

    // A QueryString with null text and nothing else set must also survive the round trip.
    final QueryString plain = new QueryString(null);
    assertEquals(plain, new QueryParsers().parseQuery(plain.toString(true)));
  }

  @Test
  public void rejectsUnknownNamesAndMalformedText() {
    // Each entry must fail on its own; for example "query(1)" gives a number where a string
    // belongs, "^x" is a boost that is not a number, and "query(\"a\") b" leaves trailing text.
    for (final String text : new String[] {"nosuch(1)", "query(\"a\"", "query(\"a\")^x", "query(\"a\") b",
        "query(1)", "term(\"a\")", "not(query(\"a\"), query(\"b\"))", "not()", "phrase(\"f\", query(\"a\"))",
        "anchor(sideways, term(\"a\"))", "anchor(\"start\", term(\"a\"))", "query(\"a\"){\"p\"=start}",
        "near(null, true, 0)", "join(query(\"a\"), inner(\"p\", \"f\", null, null, null)^5)",
        "join(query(\"a\"), inner(\"p\", \"f\", null, \"title up\", null))", "shape(\"a\", \"circle(1,2)\")",
        "shape(\"a\", \"square(1)\")"}) {
      try {
        new QueryParsers().parseQuery(text);
        fail("accepted " + text);
      } catch (final IllegalArgumentException expected) {
        // expected
      }
    }
  }
}
