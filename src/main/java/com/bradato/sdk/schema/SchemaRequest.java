package com.bradato.sdk.schema;

import com.bradato.sdk.esb.AbstractPlatformMessage;
import com.bradato.util.ObjectUtils;

/**
 * Asks the search platform for a {@link Schema}: the one named, or the default schema when no
 * name is given. It is answered by a {@link SchemaResponse}.
 */
public class SchemaRequest extends AbstractPlatformMessage {

  private static final long serialVersionUID = -2914376015302640712L;

  /**
   * Null asks for the default schema.
   */
  private String schemaName;

  /**
   * Asks for the default schema.
   */
  public SchemaRequest() {
  }

  public SchemaRequest(final String schemaName) {
    this.schemaName = schemaName;
  }

  public String getSchemaName() {
    return schemaName;
  }

  public void setSchemaName(final String schemaName) {
    this.schemaName = schemaName;
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), schemaName);
  }

  @Override
  public boolean equals(final Object obj) {
    // The cast is reached only when super.equals returned true. That must hold only for a
    // SchemaRequest, or a ClassCastException follows.
    return super.equals(obj) && ObjectUtils.equals(schemaName, ((SchemaRequest) obj).schemaName);
  }

  @Override
  public String toString() {
    return super.toString() + "[schemaName=" + schemaName + "]";
  }
}
