package com.bradato.sdk.search.relevancy;

import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;

/**
 * A relevancy feature a query asks to have computed for each result: its name and the field
 * expression that gives its value. A categorical feature takes its values from a fixed set of
 * categories rather than a scale.
 */
public class RelevancyFeature implements Serializable {

  private static final long serialVersionUID = 5916383309342447265L;

  private final String name;
  private final FieldExpression field;
  private boolean categorical;

  public RelevancyFeature(final String name, final FieldExpression field) {
    this.name = name;
    this.field = field;
  }

  public String getName() {
    return name;
  }

  public FieldExpression getField() {
    return field;
  }

  public boolean isCategorical() {
    return categorical;
  }

  public void setCategorical(final boolean categorical) {
    this.categorical = categorical;
  }

  @Override
  public int hashCode() {
    // categorical is left out of the hash; features differing only in it collide but compare
    // unequal.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(0, name), field);
  }

  @Override
  public boolean equals(final Object obj) {
    // instanceof, not a class check, so an instance of a subclass can equal a RelevancyFeature.
    if (!(obj instanceof RelevancyFeature)) {
      return false;
    }
    final RelevancyFeature o = (RelevancyFeature) obj;
    return ObjectUtils.equals(name, o.name) && ObjectUtils.equals(field, o.field) && categorical == o.categorical;
  }

  @Override
  public String toString() {
    // Appends " (categorical)" only when the flag is set.
    return name + "=" + field + (categorical ? " (categorical)" : "");
  }
}
