package com.bradato.sdk.search.fields;

import java.io.Serializable;

/**
 * A value computed for each result document, such as a stored field, to return, sort, group or
 * score by. Its text form ({@link #toString()}) is what
 * {@link com.bradato.util.FieldExpressionFactory#parseFieldExpression(String)} reads back, and
 * two expressions are equal when they are of the same class and have the same text form.
 */
public abstract class FieldExpression implements Serializable {

  private static final long serialVersionUID = -1327735946830211043L;

  /**
   * @return the expression in its text form
   */
  @Override
  public abstract String toString();

  /**
   * Hashes the text form, so equal expressions, which share it, hash alike.
   */
  @Override
  public int hashCode() {
    return toString().hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    // Requires the exact same class, not instanceof, so a subclass with the same text is not
    // equal.
    return obj != null && obj.getClass() == getClass() && obj.toString().equals(toString());
  }
}
