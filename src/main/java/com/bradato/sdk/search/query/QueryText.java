package com.bradato.sdk.search.query;

import com.bradato.sdk.search.query.phrase.Phrase;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Writes the text form of queries and phrases, which
 * {@link com.bradato.util.parser.QueryParsers} reads back:
 *
 * <pre>
 * name(arg, arg, ...)^boost{"param"=value, ...}
 * </pre>
 *
 * Strings are written in double quotes with {@code \"} and {@code \\} escaped; integers plain,
 * longs with an {@code L}, floats with an {@code f} and doubles with a {@code d} suffix;
 * booleans and null as words; enums as their lower-case name; nested queries and phrases in their
 * own text form (so are join clauses); anything else as the quoted text of its {@code toString()}. The boost (when not
 * 100) and the parameters (when there are any) are written only in the full form.
 */
public final class QueryText {

  private QueryText() {
  }

  /**
   * @param name the name of the query or phrase type
   * @param boost its boost
   * @param params its parameters
   * @param full whether to write the boost and parameters, also of nested queries and phrases
   * @param args the arguments; an {@link Iterable} argument other than a query (such as a list)
   *          is written as one argument per element
   * @return the text form
   */
  public static String format(final String name, final int boost, final Iterator<Map.Entry<String, Object>> params,
      final boolean full, final Object... args) {
    // Example: format("near", 150, no params, true, 2, true, 0, [term a, term b]) gives near(2,
    // true, 0, term("a"), term("b"))^150.
    final StringBuilder b = new StringBuilder(name).append('(');
    String sep = "";
    for (final Object arg : args) {
      // Lists are spread into separate arguments, so an empty list adds none; queries are never
      // spread.
      if (arg instanceof Iterable && !(arg instanceof Query)) {
        for (final Object o : (Iterable<?>) arg) {
          b.append(sep);
          append(b, o, full);
          sep = ", ";
        }
      } else {
        b.append(sep);
        append(b, arg, full);
        sep = ", ";
      }
    }
    b.append(')');
    if (full) {
      if (boost != Query.DEFAULT_BOOST) {
        b.append('^').append(boost);
      }
      if (params.hasNext()) {
        b.append('{');
        sep = "";
        while (params.hasNext()) {
          final Map.Entry<String, Object> e = params.next();
          b.append(sep).append(quote(e.getKey())).append('=');
          // Parameter values go through append with the same flag, so nested queries in them are
          // written full too.
          append(b, e.getValue(), full);
          sep = ", ";
        }
        b.append('}');
      }
    }
    return b.toString();
  }

  private static void append(final StringBuilder b, final Object value, final boolean full) {
    // Null is written as the bare word null; unlisted types such as Short fall through to the
    // quoted toString, so a Short 5 becomes "5".
    if (value == null || value instanceof Integer || value instanceof Boolean) {
      b.append(value);
    } else if (value instanceof Long) {
      b.append(value).append('L');
    } else if (value instanceof Float) {
      b.append(value).append('f');
    } else if (value instanceof Double) {
      b.append(value).append('d');
    } else if (value instanceof Enum) {
      b.append(((Enum<?>) value).name().toLowerCase(Locale.ROOT));
    } else if (value instanceof Query) {
      b.append(((Query) value).toString(full));
    } else if (value instanceof Phrase) {
      b.append(((Phrase) value).toString(full));
    } else if (value instanceof JoinClause) {
      b.append(((JoinClause) value).toString(full));
    } else if (value instanceof CompositeJoinQuery.Clause) {
      b.append(((CompositeJoinQuery.Clause) value).toString(full));
    } else {
      b.append(quote(value.toString()));
    }
  }

  /**
   * @return the text in double quotes, with {@code "} and {@code \} escaped by a backslash
   */
  public static String quote(final String text) {
    // Backslashes are doubled first, else the backslash added before a quote would be doubled too:
    // a"b\c becomes "a\"b\\c".
    return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
  }
}
