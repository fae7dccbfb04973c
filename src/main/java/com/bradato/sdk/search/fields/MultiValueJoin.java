package com.bradato.sdk.search.fields;

/**
 * The values of a multi-valued expression joined into one. Only its type is known to this SDK (its XML alias); its arguments are not modelled.
 */
public abstract class MultiValueJoin extends FieldExpression {

  /**
   * Serializable through FieldExpression; subclasses supply the text form that equality compares.
   */
  private static final long serialVersionUID = 1L;
}
