package com.bradato.sdk.search.fields;

/**
 * A string value in title case. Only its type is known to this SDK (its XML alias); its arguments are not modelled.
 */
public abstract class TitleCase extends FieldExpression {

  /**
   * Serializable through FieldExpression; subclasses supply the text form that equality compares.
   */
  private static final long serialVersionUID = 1L;
}
