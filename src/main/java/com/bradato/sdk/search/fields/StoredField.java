package com.bradato.sdk.search.fields;

/**
 * The values of a stored field of the document. Its text form is the field name.
 */
public class StoredField extends FieldExpression {

  private static final long serialVersionUID = 2870394624407164526L;

  private final String name;

  public StoredField(final String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    // The name must not be null, because hashCode and equals call methods on this text.
    return name;
  }
}
