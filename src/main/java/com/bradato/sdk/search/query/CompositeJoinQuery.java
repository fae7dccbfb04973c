package com.bradato.sdk.search.query;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Joins the documents its query matches, by the value of their join field, with the documents of
 * the from-query whose clause foreign keys hold that value; each clause adds a condition on those
 * documents. Its text form is {@code compositeJoin("field", query, fromQuery, clause, ...)}.
 */
public class CompositeJoinQuery extends Query {

  private static final long serialVersionUID = 5300729815318765206L;

  /**
   * One condition of a composite join: the documents its query matches, joined through its
   * foreign key. Its text form is {@code inner("foreignKey", query)} (or {@code outer(...)}),
   * followed in the full form by its parameters.
   */
  public static class Clause implements Serializable {

    private static final long serialVersionUID = -1402689541270186316L;

    /**
     * Fixed when the clause is made. Lower-cased, its name is the clause's text-form name, so
     * INNER gives inner.
     */
    private final JoinMode mode;
    private String foreignKey;
    private Query query;
    private final LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();

    /**
     * Package-private, so clauses are made through addClause, which also puts them on the query.
     */
    Clause(final JoinMode mode, final Query query) {
      this.mode = mode;
      this.query = query;
    }

    public JoinMode getMode() {
      return mode;
    }

    public String getForeignKey() {
      return foreignKey;
    }

    public void setForeignKey(final String foreignKey) {
      this.foreignKey = foreignKey;
    }

    public Query getQuery() {
      return query;
    }

    public void setQuery(final Query query) {
      this.query = query;
    }

    /**
     * Setting a name again replaces its value but keeps the position it was first set at.
     */
    public void setParameter(final String name, final Object value) {
      parameters.put(name, value);
    }

    /**
     * @return the parameters in the order they were set
     */
    public Iterator<Map.Entry<String, Object>> parameters() {
      return parameters.entrySet().iterator();
    }

    /**
     * @param full whether the parameters are written too
     * @return the clause in its text form
     */
    public String toString(final boolean full) {
      // A clause has no boost of its own, so the default boost is passed.
      return QueryText.format(mode.name().toLowerCase(Locale.ROOT), DEFAULT_BOOST, parameters(), full, foreignKey, query);
    }

    @Override
    public String toString() {
      return toString(false);
    }

    @Override
    public int hashCode() {
      // Leaves out the parameters. Equals compares them too, so equal clauses still hash alike.
      return ObjectUtils.hashCode(ObjectUtils.hashCode(mode.hashCode(), foreignKey), query);
    }

    @Override
    public boolean equals(final Object obj) {
      // Uses instanceof, so an object of a Clause subclass can be equal to a Clause.
      if (!(obj instanceof Clause)) {
        return false;
      }
      final Clause o = (Clause) obj;
      // The parameters are compared as maps, so the order they were set in does not count here,
      // though it does in the text form.
      return mode == o.mode && ObjectUtils.equals(foreignKey, o.foreignKey) && ObjectUtils.equals(query, o.query)
          && parameters.equals(o.parameters);
    }
  }

  private String field;
  private Query query;
  private Query fromQuery;
  private final List<Clause> clauses = new ArrayList<Clause>();

  public String getField() {
    return field;
  }

  public void setField(final String field) {
    this.field = field;
  }

  public Query getQuery() {
    return query;
  }

  public void setQuery(final Query query) {
    this.query = query;
  }

  public Query getFromQuery() {
    return fromQuery;
  }

  public void setFromQuery(final Query fromQuery) {
    this.fromQuery = fromQuery;
  }

  /**
   * @return the clauses in the order they were added
   */
  public Iterable<Clause> getClauses() {
    return clauses;
  }

  /**
   * Adds a clause.
   *
   * @return the clause, to set its foreign key and parameters on
   */
  public Clause addClause(final JoinMode mode, final Query query) {
    final Clause clause = new Clause(mode, query);
    // The list holds the clause itself, so setting its foreign key or parameters after this call
    // still changes this query.
    clauses.add(clause);
    return clause;
  }

  @Override
  public String toString(final boolean full) {
    return QueryText.format("compositeJoin", getBoost(), parameters(), full, field, query, fromQuery, clauses);
  }

  @Override
  public int hashCode() {
    // Hashes only the field and the clauses, which equals also compares, so equal queries still
    // hash alike.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(super.hashCode(), field), clauses);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    final CompositeJoinQuery o = (CompositeJoinQuery) obj;
    // List equality, so the clauses must match in the same order.
    return ObjectUtils.equals(field, o.field) && ObjectUtils.equals(query, o.query)
        && ObjectUtils.equals(fromQuery, o.fromQuery) && clauses.equals(o.clauses);
  }
}
