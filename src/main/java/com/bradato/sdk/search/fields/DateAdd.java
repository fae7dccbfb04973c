package com.bradato.sdk.search.fields;

/**
 * A date value moved by an amount of time. Only its type is known to this SDK (its XML alias); its arguments are not modelled.
 */
public abstract class DateAdd extends FieldExpression {

  /**
   * Changing this makes previously serialized instances of this class fail to deserialize.
   */
  private static final long serialVersionUID = 1L;
}
