/*
 * Carries the platform's answer to a schema request, with the schema set after construction.
 */
package com.bradato.sdk.schema;

import com.bradato.sdk.esb.AbstractPlatformMessage;
import com.bradato.util.ObjectUtils;

/**
 * The answer to a {@link SchemaRequest}: the schema asked for.
 */
public class SchemaResponse extends AbstractPlatformMessage {

  private static final long serialVersionUID = 3548902757026391582L;

  /**
   * Stays null until setSchema is called.
   */
  private Schema schema;

  public Schema getSchema() {
    return schema;
  }

  public void setSchema(final Schema schema) {
    this.schema = schema;
  }

  @Override
  public int hashCode() {
    // Mixes the superclass hash with the schema's own, which uses only its name and fields.
    return ObjectUtils.hashCode(super.hashCode(), schema);
  }

  @Override
  public boolean equals(final Object obj) {
    return super.equals(obj) && ObjectUtils.equals(schema, ((SchemaResponse) obj).schema);
  }

  @Override
  public String toString() {
    return super.toString() + "[schema=" + schema + "]";
  }
}
