package com.bradato.sdk.dictionary;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;

/**
 * A value a dictionary entry stands for (such as a synonym), with an optional boost.
 */
public class DictionaryPayload implements Serializable {

  private static final long serialVersionUID = -6905215463025870178L;

  private String value;
  /**
   * Boxed so that an unset boost stays null, distinct from 0.
   */
  private Integer boost;

  public String getValue() {
    return value;
  }

  public void setValue(final String value) {
    this.value = value;
  }

  /**
   * @return the boost, or null when none was given
   */
  public Integer getBoost() {
    return boost;
  }

  /**
   * Takes an int, so once set the boost cannot go back to null.
   */
  public void setBoost(final int boost) {
    this.boost = boost;
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(ObjectUtils.hashCode(0, value), boost);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof DictionaryPayload)) {
      return false;
    }
    final DictionaryPayload o = (DictionaryPayload) obj;
    return ObjectUtils.equals(value, o.value) && ObjectUtils.equals(boost, o.boost);
  }

  @Override
  public String toString() {
    // For example, value car with boost 3 prints as car^3.
    return boost == null ? value : value + "^" + boost;
  }
}
