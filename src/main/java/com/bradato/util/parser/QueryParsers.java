package com.bradato.util.parser;

import com.bradato.sdk.geo.DistanceUnits;
import com.bradato.sdk.geo.Point;
import com.bradato.sdk.geo.Shape;
import com.bradato.sdk.search.Sort;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.query.AccessControlQuery;
import com.bradato.sdk.search.query.BooleanAndQuery;
import com.bradato.sdk.search.query.BooleanNotQuery;
import com.bradato.sdk.search.query.BooleanOrQuery;
import com.bradato.sdk.search.query.BoostQuery;
import com.bradato.sdk.search.query.CompositeJoinQuery;
import com.bradato.sdk.search.query.FacetQuery;
import com.bradato.sdk.search.query.FieldExpressionQuery;
import com.bradato.sdk.search.query.FilterQuery;
import com.bradato.sdk.search.query.GeoDistanceQuery;
import com.bradato.sdk.search.query.GraphQuery;
import com.bradato.sdk.search.query.JoinClause;
import com.bradato.sdk.search.query.JoinMode;
import com.bradato.sdk.search.query.JoinQuery;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryPlugin;
import com.bradato.sdk.search.query.QueryString;
import com.bradato.sdk.search.query.QueryText;
import com.bradato.sdk.search.query.SavedFilter;
import com.bradato.sdk.search.query.ShapeQuery;
import com.bradato.sdk.search.query.SubQuery;
import com.bradato.sdk.search.query.phrase.AnchorFilter;
import com.bradato.sdk.search.query.phrase.FuzzyTerm;
import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.query.phrase.PhraseNear;
import com.bradato.sdk.search.query.phrase.PhraseNot;
import com.bradato.sdk.search.query.phrase.PhraseNotIn;
import com.bradato.sdk.search.query.phrase.PhraseOr;
import com.bradato.sdk.search.query.phrase.PhraseTerm;
import com.bradato.sdk.search.query.phrase.RegexTerm;
import com.bradato.sdk.search.query.phrase.ScopeBoost;
import com.bradato.sdk.search.query.phrase.ScopeFilter;
import com.bradato.sdk.search.query.phrase.ScopeTerm;
import com.bradato.sdk.search.query.phrase.SearchTerm;
import com.bradato.sdk.search.query.phrase.TermRange;
import com.bradato.sdk.search.query.phrase.WildcardTerm;
import com.bradato.util.FieldExpressionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * Reads a query back from the text form that {@link Query#toString(boolean)} writes (see
 * {@link QueryText}): every query and phrase type, with join clauses and nested queries and
 * phrases, each with its boost and parameters. One reader takes {@code name(args)^boost{params}};
 * a table from the name to the type builds each part from its arguments, in the order its text
 * form writes them. An instance keeps no state between calls.
 */
public class QueryParsers {

  /** The characters that end a word (a name, number, boolean or null). */
  private static final String DELIMITERS = "(),{}=^\" \t\r\n";

  /** Builds each part of a query from its arguments, by the name its text form starts with. */
  private static final Map<String, Function<Args, Object>> TYPES = new HashMap<String, Function<Args, Object>>();

  static {
    // The second argument is optional; a query string written with one argument leaves it null.
    TYPES.put("query", a -> new QueryString(a.next(String.class), a.hasNext() ? a.next(String.class) : null));
    TYPES.put("and", a -> {
      final BooleanAndQuery q = new BooleanAndQuery();
      // Zero operands are accepted, so "and()" is read as a query with no operands.
      while (a.hasNext()) {
        q.add(a.next(Query.class));
      }
      return q;
    });
    TYPES.put("or", a -> {
      final BooleanOrQuery q = new BooleanOrQuery();
      while (a.hasNext()) {
        q.add(a.next(Query.class));
      }
      return q;
    });
    TYPES.put("not", a -> {
      final BooleanNotQuery q = new BooleanNotQuery();
      q.setQuery(a.next(Query.class));
      return q;
    });
    TYPES.put("sub", a -> {
      final SubQuery q = new SubQuery();
      q.setQuery(a.next(Query.class));
      return q;
    });
    TYPES.put("boost", a -> {
      final BoostQuery q = new BoostQuery();
      q.setQuery(a.next(Query.class));
      q.setBoostQuery(a.next(Query.class));
      final List<FieldExpression> functions = new ArrayList<FieldExpression>();
      while (a.hasNext()) {
        // Every argument after the two queries is a quoted score function; with none, the list
        // stays empty.
        functions.add(a.text(FieldExpressionFactory::parseFieldExpression));
      }
      q.setScoreFunctions(functions);
      return q;
    });
    TYPES.put("filter", a -> {
      final FilterQuery q = new FilterQuery();
      q.setQuery(a.next(Query.class));
      q.setFilter(a.next(Query.class));
      return q;
    });
    TYPES.put("acl", a -> {
      final AccessControlQuery q = new AccessControlQuery();
      // The order is fixed: five strings, then three queries, then the zones.
      q.setIdField(a.next(String.class));
      q.setAclField(a.next(String.class));
      q.setAllowField(a.next(String.class));
      q.setDenyField(a.next(String.class));
      q.setAnonymousAcl(a.next(String.class));
      q.setQuery(a.next(Query.class));
      q.setAclQuery(a.next(Query.class));
      q.setPrincipalQuery(a.next(Query.class));
      // no zones are written as one null; a list of zones as one argument a zone
      if (a.values.size() == a.next + 1 && a.values.get(a.next) == null) {
        a.next++;
      } else {
        final List<String> zones = new ArrayList<String>();
        while (a.hasNext()) {
          zones.add(a.next(String.class));
        }
        q.setUnsecuredZones(zones);
      }
      return q;
    });
    TYPES.put("facet", a -> {
      final FacetQuery q = new FacetQuery();
      q.setField(a.next(String.class));
      q.setTerm(a.next(PhraseTerm.class));
      return q;
    });
    TYPES.put("field", a -> {
      final FieldExpressionQuery q = new FieldExpressionQuery();
      q.setField(a.text(FieldExpressionFactory::parseFieldExpression));
      return q;
    });
    TYPES.put("geoDistance", a -> {
      final GeoDistanceQuery q = new GeoDistanceQuery();
      q.setField(a.next(String.class));
      // The center is a quoted text read by Point.valueOf. The distance must not be null, and the
      // units are a lower-case constant name or null.
      q.setCenter(a.text(Point::valueOf));
      q.setDistance(a.value(Double.class));
      q.setDistanceUnits(a.constant(DistanceUnits.class));
      return q;
    });
    TYPES.put("graph", a -> {
      final GraphQuery q = new GraphQuery();
      q.setLinkField(a.next(String.class));
      q.setIdField(a.next(String.class));
      q.setQuery(a.next(Query.class));
      return q;
    });
    TYPES.put("join", a -> {
      final JoinQuery q = new JoinQuery();
      q.setQuery(a.next(Query.class));
      while (a.hasNext()) {
        q.add(a.next(JoinClause.class));
      }
      return q;
    });
    TYPES.put("compositeJoin", a -> {
      final CompositeJoinQuery q = new CompositeJoinQuery();
      q.setField(a.next(String.class));
      q.setQuery(a.next(Query.class));
      q.setFromQuery(a.next(Query.class));
      while (a.hasNext()) {
        // a clause is made by the query that holds it: add one like the clause that was read
        final CompositeJoinQuery.Clause read = a.value(CompositeJoinQuery.Clause.class);
        final CompositeJoinQuery.Clause clause = q.addClause(read.getMode(), read.getQuery());
        clause.setForeignKey(read.getForeignKey());
        read.parameters().forEachRemaining(e -> clause.setParameter(e.getKey(), e.getValue()));
      }
      return q;
    });
    // a clause of a composite join has a foreign key and a query; a join clause five arguments
    final Function<Args, Object> clause = a -> {
      // The part's own name, "inner" or "outer", gives the mode.
      final JoinMode mode = JoinMode.valueOf(a.name.toUpperCase(Locale.ROOT));
      // Two arguments mark a composite join clause; any other count is read as a join clause.
      if (a.values.size() == 2) {
        final String foreignKey = a.next(String.class);
        // The throwaway query only makes the clause; compositeJoin copies it onto the query being
        // built.
        final CompositeJoinQuery.Clause c = new CompositeJoinQuery().addClause(mode, a.next(Query.class));
        c.setForeignKey(foreignKey);
        return c;
      }
      final JoinClause c = new JoinClause();
      c.setMode(mode);
      c.setPrimaryKey(a.next(String.class));
      c.setForeignKey(a.next(String.class));
      // The join constraint and the order are quoted texts, each null when absent.
      c.setJoinConstraint(a.text(FieldExpressionFactory::parseFieldExpression));
      c.setOrder(a.text(QueryParsers::sort));
      c.setQuery(a.next(Query.class));
      return c;
    };
    TYPES.put("inner", clause);
    TYPES.put("outer", clause);
    TYPES.put("phrase", a -> {
      final PhraseQuery q = new PhraseQuery();
      q.setField(a.next(String.class));
      q.setPhrase(a.next(Phrase.class));
      return q;
    });
    TYPES.put("plugin", a -> new QueryPlugin(a.next(String.class)));
    TYPES.put("savedFilter", a -> new SavedFilter(a.next(String.class), a.next(String.class)));
    TYPES.put("shape", a -> {
      final ShapeQuery q = new ShapeQuery();
      q.setField(a.next(String.class));
      q.setShape(a.text(Shape::valueOf));
      return q;
    });
    TYPES.put("anchor", a -> {
      final AnchorFilter p = new AnchorFilter();
      p.setMode(a.constant(AnchorFilter.AnchorMode.class));
      p.setPhrase(a.next(Phrase.class));
      return p;
    });
    TYPES.put("term", a -> term(new SearchTerm(), a));
    TYPES.put("regex", a -> term(new RegexTerm(), a));
    TYPES.put("wildcard", a -> term(new WildcardTerm(), a));
    TYPES.put("fuzzy", a -> {
      final FuzzyTerm p = term(new FuzzyTerm(), a);
      // After the text, the similarity and prefix length are required integers.
      p.setSimilarity(a.value(Integer.class));
      p.setPrefixLength(a.value(Integer.class));
      return p;
    });
    TYPES.put("near", a -> {
      final PhraseNear p = new PhraseNear();
      // Distance, ordered flag and minimum come first and must not be null; every further argument
      // is a phrase.
      p.setDistance(a.value(Integer.class));
      p.setOrdered(a.value(Boolean.class));
      p.setMinimum(a.value(Integer.class));
      while (a.hasNext()) {
        p.addTerm(a.next(Phrase.class));
      }
      return p;
    });
    TYPES.put("phraseOr", a -> {
      final PhraseOr p = new PhraseOr();
      while (a.hasNext()) {
        p.addTerm(a.next(Phrase.class));
      }
      return p;
    });
    TYPES.put("phraseNot", a -> {
      final PhraseNot p = new PhraseNot();
      p.setIncludePhrase(a.next(Phrase.class));
      p.setExcludePhrase(a.next(Phrase.class));
      return p;
    });
    TYPES.put("phraseNotIn", a -> {
      final PhraseNotIn p = new PhraseNotIn();
      p.setIncludePhrase(a.next(Phrase.class));
      p.setExcludePhrase(a.next(Phrase.class));
      return p;
    });
    TYPES.put("scopeBoost", a -> {
      final ScopeBoost p = new ScopeBoost();
      p.setCompletenessBoost(a.value(Integer.class));
      p.setPhrase(a.next(Phrase.class));
      p.setScope(a.next(Phrase.class));
      return p;
    });
    TYPES.put("scopeFilter", a -> {
      final ScopeFilter p = new ScopeFilter();
      p.setScope(a.next(String.class));
      p.setPhrase(a.next(Phrase.class));
      return p;
    });
    TYPES.put("scope", a -> {
      final ScopeTerm p = new ScopeTerm();
      p.setText(a.next(String.class));
      return p;
    });
    TYPES.put("range", a -> {
      final TermRange p = new TermRange();
      p.setLowerTerm(a.next(String.class));
      p.setUpperTerm(a.next(String.class));
      // Either term may be null, but both inclusion flags are required.
      p.setIncludeLower(a.value(Boolean.class));
      p.setIncludeUpper(a.value(Boolean.class));
      return p;
    });
  }

  /**
   * @param text the full text form of a query
   * @return the query
   * @throws IllegalArgumentException when the text is malformed or holds a name this parser
   *           does not know
   */
  public Query parseQuery(final String text) {
    final Reader r = new Reader(text);
    final Object query = r.value();
    // Text left after the query is refused.
    r.end();
    // A phrase or clause at the top level is refused too.
    if (!(query instanceof Query)) {
      throw new IllegalArgumentException("Expected a query in: " + text);
    }
    return (Query) query;
  }

  private static <T extends PhraseTerm> T term(final T term, final Args a) {
    term.setText(a.next(String.class));
    return term;
  }

  /**
   * Reads the text form of a sort, "field ORDER nulls NULLORDER", from its end, so that the field
   * expression may hold spaces.
   */
  private static Sort sort(final String text) {
    final int nulls = text.lastIndexOf(" nulls ");
    // In "title ASC nulls FIRST", nulls is 9 and order is 5, which gives "title", "ASC" and
    // "FIRST". Without " nulls ", both indexes are -1 and the text is refused.
    final int order = text.lastIndexOf(' ', nulls - 1);
    if (order == -1) {
      throw new IllegalArgumentException("Not a sort: " + text);
    }
    // valueOf is case-sensitive, so the order words must match the constant names exactly.
    return new Sort(FieldExpressionFactory.parseFieldExpression(text.substring(0, order)),
        Sort.SortOrder.valueOf(text.substring(order + 1, nulls)),
        Sort.NullSortOrder.valueOf(text.substring(nulls + " nulls ".length())));
  }

  /**
   * A bare word that is no number, boolean or null: the lower-case name of an enum constant.
   */
  private static final class Name {
    /**
     * Kept apart from String, so a bare word is never taken where a quoted string is wanted.
     * Parameters refuse it and constant takes it.
     */
    private final String text;

    Name(final String text) {
      this.text = text;
    }
  }

  /**
   * The arguments of one part, which its builder takes in order.
   */
  private static final class Args {
    private final Reader reader;
    private final String name;
    private final List<Object> values;
    /**
     * Index of the next argument. After a read it is also the 1-based position used in error
     * messages.
     */
    private int next;

    Args(final Reader reader, final String name, final List<Object> values) {
      this.reader = reader;
      this.name = name;
      this.values = values;
    }

    boolean hasNext() {
      return next < values.size();
    }

    /**
     * @return the next argument, null or of the type
     */
    <T> T next(final Class<T> type) {
      if (!hasNext()) {
        throw reader.error("more arguments to " + name);
      }
      final Object value = values.get(next++);
      // Null passes any type check; value() is for arguments that must be present.
      if (value != null && !type.isInstance(value)) {
        throw reader.error("argument " + next + " of " + name + " to be " + type.getSimpleName());
      }
      return type.cast(value);
    }

    /**
     * @return the next argument, of the type and not null
     */
    <T> T value(final Class<T> type) {
      final T value = next(type);
      if (value == null) {
        throw reader.error("argument " + next + " of " + name + " to be " + type.getSimpleName() + ", not null,");
      }
      return value;
    }

    /**
     * @return the next argument, an enum constant by its lower-case name, or null
     */
    <E extends Enum<E>> E constant(final Class<E> type) {
      final Name value = next(Name.class);
      // Upper-cased in the root locale, so the result does not depend on the default locale.
      return value == null ? null : Enum.valueOf(type, value.text.toUpperCase(Locale.ROOT));
    }

    /**
     * @param read reads the object from its text form
     * @return the next argument, the object read from its quoted text form, or null
     */
    <T> T text(final Function<String, T> read) {
      final String value = next(String.class);
      // Null stays null without calling the reader.
      return value == null ? null : read.apply(value);
    }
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
     * Reads a part after its name: its arguments, boost and parameters.
     *
     * @return the query, phrase or clause built by the type of that name
     */
    Object part(final String name) {
      final Function<Args, Object> type = TYPES.get(name);
      if (type == null) {
        throw new IllegalArgumentException("Unsupported query type '" + name + "' in: " + text);
      }
      final Args args = new Args(this, name, arguments());
      final Object part = type.apply(args);
      // Leftover arguments are an error; args.next is how many the builder took.
      if (args.hasNext()) {
        throw error("no more than " + args.next + " arguments to " + name);
      }
      // Without '^', the part gets the default boost.
      int boost = Query.DEFAULT_BOOST;
      if (accept('^')) {
        final Object value = value();
        if (!(value instanceof Integer)) {
          throw error("an integer boost");
        }
        boost = (Integer) value;
      }
      final Map<String, Object> params = parameters();
      // Only queries and phrases take a boost. A clause may take parameters, but no boost other
      // than the default.
      if (part instanceof Query) {
        ((Query) part).setBoost(boost);
        params.forEach(((Query) part)::setParameter);
      } else if (part instanceof Phrase) {
        ((Phrase) part).setBoost(boost);
        params.forEach(((Phrase) part)::setParameter);
      } else if (boost != Query.DEFAULT_BOOST) {
        throw error("no boost on " + name);
      } else if (part instanceof JoinClause) {
        params.forEach(((JoinClause) part)::setParameter);
      } else {
        params.forEach(((CompositeJoinQuery.Clause) part)::setParameter);
      }
      return part;
    }

    /**
     * @return an argument list in parentheses
     */
    List<Object> arguments() {
      expect('(');
      final List<Object> args = new ArrayList<Object>();
      // "()" gives an empty list. A trailing comma fails, because nothing before ')' is no word.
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
      // Keeps the written order; a repeated name keeps its last value.
      final Map<String, Object> params = new LinkedHashMap<String, Object>();
      if (accept('{')) {
        do {
          final Object name = value();
          if (!(name instanceof String)) {
            throw error("a quoted parameter name");
          }
          expect('=');
          final Object value = value();
          // Parameter values are strings, numbers, booleans, null or parts; a bare word is
          // refused.
          if (value instanceof Name) {
            throw error("a value, not '" + ((Name) value).text + "',");
          }
          params.put((String) name, value);
        } while (accept(','));
        expect('}');
      }
      return params;
    }

    /**
     * @return a quoted string; a part, a name followed by its arguments; or a word read as null, a
     *         boolean, or a number: a long with an {@code L}, a float with an {@code f}, a double
     *         with a {@code d} suffix, an int without one; any other word that starts with a
     *         letter is a {@link Name}
     */
    Object value() {
      skipSpace();
      if (pos < text.length() && text.charAt(pos) == '"') {
        return string();
      }
      final String w = word();
      // at() skips white space, so "and (" is read as a part as well.
      if (at('(')) {
        return part(w);
      }
      try {
        // The suffix picks the type: "3L" is a Long, "1.5f" a Float, "2.0d" a Double and "3" an
        // Integer. A name ending in a suffix letter, such as "and", fails the number parse and
        // becomes a Name below.
        switch (w.charAt(w.length() - 1)) {
          case 'L':
            return Long.valueOf(w.substring(0, w.length() - 1));
          case 'f':
            return Float.valueOf(w.substring(0, w.length() - 1));
          case 'd':
            return Double.valueOf(w.substring(0, w.length() - 1));
          default:
            // null, true and false are matched case-sensitively.
            return "null".equals(w) ? null : "true".equals(w) ? Boolean.TRUE : "false".equals(w) ? Boolean.FALSE
                : Integer.valueOf(w);
        }
      } catch (final NumberFormatException e) {
        // A word that starts with a digit or sign and is no number, such as "1e5", is refused.
        if (Character.isLetter(w.charAt(0))) {
          return new Name(w);
        }
        throw error("a value, not '" + w + "',");
      }
    }

    private String string() {
      final StringBuilder b = new StringBuilder();
      // Skips the opening quote.
      pos++;
      while (pos < text.length()) {
        char c = text.charAt(pos++);
        if (c == '"') {
          return b.toString();
        }
        // A backslash takes the next character literally, so \" and \\ stand for themselves, and
        // "\n" gives the letter n.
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
      // A word runs up to the next delimiter, so signs, dots and suffix letters stay inside it.
      while (pos < text.length() && DELIMITERS.indexOf(text.charAt(pos)) == -1) {
        pos++;
      }
      // Nothing before a delimiter or the end, as after a trailing comma, is an error.
      if (start == pos) {
        throw error("a word");
      }
      return text.substring(start, pos);
    }

    boolean at(final char c) {
      skipSpace();
      return pos < text.length() && text.charAt(pos) == c;
    }

    boolean accept(final char c) {
      if (at(c)) {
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
      // The position is where reading stopped, counted from 0.
      return new IllegalArgumentException("Expected " + expected + " at position " + pos + " of: " + text);
    }
  }
}
