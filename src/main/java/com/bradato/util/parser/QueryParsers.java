package com.bradato.util.parser;

import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryString;
import com.bradato.sdk.search.query.QueryText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a query back from the text form that {@link Query#toString(boolean)} writes (see
 * {@link QueryText}). The query type it reads is the query string, {@code query("text")} or
 * {@code query("text", "language")}, with its boost and parameters. An instance keeps no state
 * between calls.
 */
public class QueryParsers {

  /** The characters that end a word (a name, number, boolean or null). */
  private static final String DELIMITERS = "(),{}=^\" \t\r\n";

  /**
   * @param text the full text form of a query
   * @return the query
   * @throws IllegalArgumentException when the text is malformed or holds a query type this parser
   *           does not read
   */
  public Query parseQuery(final String text) {
    final Reader r = new Reader(text);
    final String name = r.word();
    if (!"query".equals(name)) {
      throw new IllegalArgumentException("Unsupported query type '" + name + "' in: " + text);
    }
    final List<Object> args = r.arguments();
    if (args.isEmpty() || args.size() > 2 || !isStringOrNull(args.get(0))
        || (args.size() == 2 && !isStringOrNull(args.get(1)))) {
      throw new IllegalArgumentException("Expected query(text[, language]) in: " + text);
    }
    final Query query = new QueryString((String) args.get(0), args.size() == 2 ? (String) args.get(1) : null);
    if (r.accept('^')) {
      final Object boost = r.value();
      if (!(boost instanceof Integer)) {
        throw r.error("an integer boost");
      }
      query.setBoost((Integer) boost);
    }
    for (final Map.Entry<String, Object> e : r.parameters().entrySet()) {
      query.setParameter(e.getKey(), e.getValue());
    }
    r.end();
    return query;
  }

  private static boolean isStringOrNull(final Object o) {
    return o == null || o instanceof String;
  }

  /**
   * Reads the tokens of the text form, skipping white space between them.
   */
  private static final class Reader {
    private final String text;
    private int pos;

    Reader(final String text) {
      this.text = text;
    }

    /**
     * @return an argument list in parentheses; each argument is a string, number, boolean or null
     */
    List<Object> arguments() {
      expect('(');
      final List<Object> args = new ArrayList<Object>();
      if (!accept(')')) {
        do {
          args.add(value());
        } while (accept(','));
        expect(')');
      }
      return args;
    }

    /**
     * @return the parameters in braces, or none when no brace follows
     */
    Map<String, Object> parameters() {
      final Map<String, Object> params = new LinkedHashMap<String, Object>();
      if (accept('{')) {
        do {
          final Object name = value();
          if (!(name instanceof String)) {
            throw error("a quoted parameter name");
          }
          expect('=');
          params.put((String) name, value());
        } while (accept(','));
        expect('}');
      }
      return params;
    }

    /**
     * @return a quoted string, or a word read as null, a boolean, or a number: a long with an
     *         {@code L}, a float with an {@code f}, a double with a {@code d} suffix, an int
     *         without one
     */
    Object value() {
      skipSpace();
      if (pos < text.length() && text.charAt(pos) == '"') {
        return string();
      }
      final String w = word();
      try {
        switch (w.charAt(w.length() - 1)) {
          case 'L':
            return Long.valueOf(w.substring(0, w.length() - 1));
          case 'f':
            return Float.valueOf(w.substring(0, w.length() - 1));
          case 'd':
            return Double.valueOf(w.substring(0, w.length() - 1));
          default:
            return "null".equals(w) ? null : "true".equals(w) ? Boolean.TRUE : "false".equals(w) ? Boolean.FALSE
                : Integer.valueOf(w);
        }
      } catch (final NumberFormatException e) {
        throw error("a value, not '" + w + "',");
      }
    }

    private String string() {
      final StringBuilder b = new StringBuilder();
      pos++;
      while (pos < text.length()) {
        char c = text.charAt(pos++);
        if (c == '"') {
          return b.toString();
        }
        if (c == '\\' && pos < text.length()) {
          c = text.charAt(pos++);
        }
        b.append(c);
      }
      throw error("a closing quote");
    }

    String word() {
      skipSpace();
      final int start = pos;
      while (pos < text.length() && DELIMITERS.indexOf(text.charAt(pos)) == -1) {
        pos++;
      }
      if (start == pos) {
        throw error("a word");
      }
      return text.substring(start, pos);
    }

    boolean accept(final char c) {
      skipSpace();
      if (pos < text.length() && text.charAt(pos) == c) {
        pos++;
        return true;
      }
      return false;
    }

    void expect(final char c) {
      if (!accept(c)) {
        throw error("'" + c + "'");
      }
    }

    void end() {
      skipSpace();
      if (pos != text.length()) {
        throw error("the end");
      }
    }

    private void skipSpace() {
      while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
        pos++;
      }
    }

    IllegalArgumentException error(final String expected) {
      return new IllegalArgumentException("Expected " + expected + " at position " + pos + " of: " + text);
    }
  }
}
