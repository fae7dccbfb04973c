package com.bradato.sdk.search.query;

import com.bradato.sdk.search.Sort;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One clause of a {@link JoinQuery}: the documents its query matches are joined to those of the
 * main query where the foreign key of one equals the primary key of the other, optionally also
 * meeting the join constraint, and ordered by the given sort. Its text form is
 * {@code inner("primaryKey", "foreignKey", "constraint", "order", query)} (or {@code outer(...)}),
 * followed in the full form by its parameters.
 */
public class JoinClause implements Serializable {

  private static final long serialVersionUID = -6153628716000384563L;

  /**
   * INNER unless set.
   */
  private JoinMode mode = JoinMode.INNER;
  private String primaryKey;
  private String foreignKey;
  private FieldExpression joinConstraint;
  private Sort order;
  private Query query;
  private final LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();

  public JoinMode getMode() {
    return mode;
  }

  public void setMode(final JoinMode mode) {
    this.mode = mode;
  }

  public String getPrimaryKey() {
    return primaryKey;
  }

  public void setPrimaryKey(final String primaryKey) {
    this.primaryKey = primaryKey;
  }

  public String getForeignKey() {
    return foreignKey;
  }

  public void setForeignKey(final String foreignKey) {
    this.foreignKey = foreignKey;
  }

  public FieldExpression getJoinConstraint() {
    return joinConstraint;
  }

  public void setJoinConstraint(final FieldExpression joinConstraint) {
    this.joinConstraint = joinConstraint;
  }

  public Sort getOrder() {
    return order;
  }

  public void setOrder(final Sort order) {
    this.order = order;
  }

  public Query getQuery() {
    return query;
  }

  public void setQuery(final Query query) {
    this.query = query;
  }

  public void setParameter(final String name, final Object value) {
    // Setting a name again replaces its value but keeps the position it was first set at.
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
    // A clause has no boost of its own, so the default boost is passed. The lower-cased mode name
    // is the text-form name, so INNER gives inner.
    return QueryText.format(mode.name().toLowerCase(Locale.ROOT), Query.DEFAULT_BOOST, parameters(), full, primaryKey,
        foreignKey, joinConstraint, order, query);
  }

  @Override
  public String toString() {
    return toString(false);
  }

  @Override
  public int hashCode() {
    // Hashes only the mode, the foreign key and the query. Equals compares all fields, so equal
    // clauses still hash alike.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(mode.hashCode(), foreignKey), query);
  }

  @Override
  public boolean equals(final Object obj) {
    // Uses instanceof, so an object of a JoinClause subclass can be equal to a JoinClause.
    if (!(obj instanceof JoinClause)) {
      return false;
    }
    final JoinClause o = (JoinClause) obj;
    // The parameters are compared as maps, so the order they were set in does not count here,
    // though it does in the text form.
    return mode == o.mode && ObjectUtils.equals(primaryKey, o.primaryKey) && ObjectUtils.equals(foreignKey, o.foreignKey)
        && ObjectUtils.equals(joinConstraint, o.joinConstraint) && ObjectUtils.equals(order, o.order)
        && ObjectUtils.equals(query, o.query) && parameters.equals(o.parameters);
  }
}
