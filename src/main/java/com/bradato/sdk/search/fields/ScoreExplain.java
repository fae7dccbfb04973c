package com.bradato.sdk.search.fields;

/**
 * The explanation of how the document's score was computed. Only its type is known to this SDK (its XML alias); its arguments are not modelled.
 */
public abstract class ScoreExplain extends FieldExpression {

  /**
   * Serializable through FieldExpression; subclasses supply the text form that equality compares.
   */
  private static final long serialVersionUID = 1L;
}
