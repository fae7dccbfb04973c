package com.bradato.sdk.search.query;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The base of every query: its boost (100, the default, leaves the score as it is) and named
 * parameters that the search engine or its plug-ins read.
 */
public abstract class Query implements Serializable {

  /**
   * Serialized queries stay readable only while this value is unchanged.
   */
  private static final long serialVersionUID = -7301434815592384770L;

  /** The boost of a query that was given none. */
  public static final int DEFAULT_BOOST = 100;

  private int boost = DEFAULT_BOOST;
  /**
   * Keeps insertion order for the full text form; setting a name again replaces its value in
   * place.
   */
  private final LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();

  public int getBoost() {
    return boost;
  }

  public void setBoost(final int boost) {
    this.boost = boost;
  }

  /**
   * @return the value of the named parameter, or null
   */
  public Object getParameter(final String name) {
    return parameters.get(name);
  }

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
   * Writes the query in the text form of the query language.
   *
   * @param full whether the boost and parameters are written too; the full form can be read back
   *          into an equal query
   * @return the query as text
   */
  public abstract String toString(boolean full);

  @Override
  public String toString() {
    return toString(false);
  }

  @Override
  public int hashCode() {
    // Boost and parameters are hashed, so changing them while the query is a hash key loses it.
    return ObjectUtils.hashCode(getClass().hashCode() + boost, parameters);
  }

  /**
   * Queries are equal when they are of the same class, with the same boost and parameters;
   * subclasses compare their own state as well.
   */
  @Override
  public boolean equals(final Object obj) {
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    final Query o = (Query) obj;
    // Map equality ignores order: parameters set in another order still compare equal, though the
    // full text differs.
    return boost == o.boost && parameters.equals(o.parameters);
  }
}
