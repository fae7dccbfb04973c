package com.bradato.sdk.search.fields;

/**
 * A teaser made of the scopes that matched the query. Only its type is known to this SDK (its XML alias); its arguments are not modelled.
 */
public abstract class ScopeTeaser extends FieldExpression {

  /**
   * Serializable through FieldExpression; subclasses supply the text form that equality compares.
   */
  private static final long serialVersionUID = 1L;
}
