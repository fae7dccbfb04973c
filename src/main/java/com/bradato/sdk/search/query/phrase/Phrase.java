package com.bradato.sdk.search.query.phrase;

import com.bradato.sdk.search.query.Query;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The base of the parts of a {@link com.bradato.sdk.search.query.PhraseQuery}: terms and the
 * operators that combine them, each with a boost (100, the default, leaves the score as it is)
 * and named parameters. Its text form is described in
 * {@link com.bradato.sdk.search.query.QueryText}.
 */
public abstract class Phrase implements Serializable {

  /**
   * Serialized phrases stay readable only while this value is unchanged.
   */
  private static final long serialVersionUID = 4968241055473212389L;

  private int boost = Query.DEFAULT_BOOST;
  /**
   * Insertion-ordered, so the full form lists parameters in the order first set; setting a name
   * again replaces its value in place.
   */
  private final LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();

  public int getBoost() {
    return boost;
  }

  public void setBoost(final int boost) {
    this.boost = boost;
  }

  public void setParameter(final String name, final Object value) {
    parameters.put(name, value);
  }

  /**
   * @return the parameters in the order they were set
   */
  public Iterator<Map.Entry<String, Object>> parameters() {
    // The iterator runs over the live map, so its remove changes this phrase.
    return parameters.entrySet().iterator();
  }

  /**
   * @param full whether the boost and parameters are written too
   * @return the phrase in its text form
   */
  public abstract String toString(boolean full);

  @Override
  public String toString() {
    return toString(false);
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(getClass().hashCode() + boost, parameters);
  }

  /**
   * Phrases are equal when they are of the same class, with the same boost and parameters;
   * subclasses compare their own state as well.
   */
  @Override
  public boolean equals(final Object obj) {
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    final Phrase o = (Phrase) obj;
    // Map equality ignores order: parameters set in another order still compare equal, though the
    // full text differs.
    return boost == o.boost && parameters.equals(o.parameters);
  }
}
