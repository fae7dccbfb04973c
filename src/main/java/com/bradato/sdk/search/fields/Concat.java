package com.bradato.sdk.search.fields;

/**
 * The values of several expressions joined into one string. Only its type is known to this SDK (its XML alias); its arguments are not modelled.
 */
public abstract class Concat extends FieldExpression {

  /**
   * Changing this makes previously serialized instances of this class fail to deserialize.
   */
  private static final long serialVersionUID = 1L;
}
