/*
 * Wraps one field expression, set after construction, as a query. toString(full) passes "field",
 * the boost, the parameters and the expression to QueryText.format. hashCode and equals add the
 * expression to the base Query checks.
 */
package com.bradato.sdk.search.query;

import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.util.ObjectUtils;

/**
 * Matches the documents for which a (boolean) field expression holds. Its text form is
 * {@code field("expression")}.
 */
public class FieldExpressionQuery extends Query {

  private static final long serialVersionUID = 4736140918562309127L;

  private FieldExpression field;

  public FieldExpression getField() {
    return field;
  }

  public void setField(final FieldExpression field) {
    this.field = field;
  }

  @Override
  public String toString(final boolean full) {
    return QueryText.format("field", getBoost(), parameters(), full, field);
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), field);
  }

  @Override
  public boolean equals(final Object obj) {
    // Expressions compare by class and text form, so new StoredField("price") twice gives equal
    // queries here, though they are distinct objects.
    return super.equals(obj) && ObjectUtils.equals(field, ((FieldExpressionQuery) obj).field);
  }
}
