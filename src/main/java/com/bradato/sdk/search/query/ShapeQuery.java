/*
 * Describes a geo query by a field name and a Shape, both settable and null until set, and writes,
 * hashes and compares them on top of the boost and parameters kept by Query.
 */
package com.bradato.sdk.search.query;

import com.bradato.sdk.geo.Shape;
import com.bradato.util.ObjectUtils;

/**
 * Matches the documents whose geo field lies within a shape. Its text form is
 * {@code shape("field", "shape")}.
 */
public class ShapeQuery extends Query {

  private static final long serialVersionUID = 7133690127806931452L;

  private String field;
  private Shape shape;

  public String getField() {
    return field;
  }

  public void setField(final String field) {
    this.field = field;
  }

  public Shape getShape() {
    return shape;
  }

  public void setShape(final Shape shape) {
    this.shape = shape;
  }

  @Override
  public String toString(final boolean full) {
    // The field goes out as a quoted string, or as the word null when unset; the full flag is
    // passed on so nested values can write their own boost and parameters.
    return QueryText.format("shape", getBoost(), parameters(), full, field, shape);
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(ObjectUtils.hashCode(super.hashCode(), field), shape);
  }

  @Override
  public boolean equals(final Object obj) {
    return super.equals(obj) && ObjectUtils.equals(field, ((ShapeQuery) obj).field)
        && ObjectUtils.equals(shape, ((ShapeQuery) obj).shape);
  }
}
