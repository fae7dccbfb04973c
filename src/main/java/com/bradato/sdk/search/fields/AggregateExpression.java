package com.bradato.sdk.search.fields;

/**
 * A value aggregated (count, sum, minimum, ...) over a group of documents. Only its type is known to this SDK (its XML alias); its arguments are not modelled.
 */
public abstract class AggregateExpression extends FieldExpression {

  /**
   * Changing this makes previously serialized instances of this class fail to deserialize.
   */
  private static final long serialVersionUID = 1L;
}
