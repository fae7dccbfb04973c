package com.bradato.sdk.search.fields;

/**
 * A part of a date value, such as its year (written as "dateExpression" in XML). Only its type is known to this SDK (its XML alias); its arguments are not modelled.
 */
public abstract class DateExtract extends FieldExpression {

  /**
   * Changing this makes previously serialized instances of this class fail to deserialize.
   */
  private static final long serialVersionUID = 1L;
}
