/*
 * Writes a BradatoPrincipal as one JSON string rather than as an object with its fields, so a
 * principal takes up a single scalar value wherever it appears. The text comes entirely from
 * getPrincipalString, so any detail that method leaves out is not stored.
 */
package com.bradato.util.serialization.json;

import com.bradato.sdk.security.BradatoPrincipal;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class PrincipalSerializer extends JsonSerializer<BradatoPrincipal> {

  /* (non-Javadoc)
   * @see com.fasterxml.jackson.databind.JsonSerializer#serialize(java.lang.Object, com.fasterxml.jackson.core.JsonGenerator, com.fasterxml.jackson.databind.SerializerProvider)
   */
  @Override
  public void serialize(BradatoPrincipal value, JsonGenerator gen, SerializerProvider serializers)
      throws IOException, JsonProcessingException {
    // Same string format that PrincipalDeserializer reads back.
    gen.writeString(value.getPrincipalString());
  }
}
