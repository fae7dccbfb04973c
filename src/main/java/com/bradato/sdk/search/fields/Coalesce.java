package com.bradato.sdk.search.fields;

/**
 * The first value that is not null among several expressions. Only its type is known to this SDK (its XML alias); its arguments are not modelled.
 */
public abstract class Coalesce extends FieldExpression {

  /**
   * Changing this makes previously serialized instances of this class fail to deserialize.
   */
  private static final long serialVersionUID = 1L;
}
