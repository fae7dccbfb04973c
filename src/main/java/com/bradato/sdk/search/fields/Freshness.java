package com.bradato.sdk.search.fields;

/**
 * A score boost that falls off with the age of a date value. Only its type is known to this SDK (its XML alias); its arguments are not modelled.
 */
public abstract class Freshness extends FieldExpression {

  /**
   * Serializable through FieldExpression; subclasses supply the text form that equality compares.
   */
  private static final long serialVersionUID = 1L;
}
