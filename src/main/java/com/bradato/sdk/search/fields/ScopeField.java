package com.bradato.sdk.search.fields;

/**
 * The text of a scope (a tagged region, such as a sentence) of the document. Only its type is known to this SDK (its XML alias); its arguments are not modelled.
 */
public abstract class ScopeField extends FieldExpression {

  /**
   * Serializable through FieldExpression; subclasses supply the text form that equality compares.
   */
  private static final long serialVersionUID = 1L;
}
