/*
 * Writes a Query to JSON as a single string from toString(true), instead of as a nested object.
 */
package com.bradato.util.serialization.json;

import com.bradato.sdk.search.query.Query;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class QuerySerializer extends JsonSerializer<Query> {

  /* (non-Javadoc)
   * @see com.fasterxml.jackson.databind.JsonSerializer#serialize(java.lang.Object, com.fasterxml.jackson.core.JsonGenerator, com.fasterxml.jackson.databind.SerializerProvider)
   */
  @Override
  public void serialize(Query value, JsonGenerator gen, SerializerProvider serializers)
      throws IOException, JsonProcessingException {
    // QueryDeserializer feeds this text to parseQuery, so whatever toString(true) emits must stay
    // parseable for a round trip.
    gen.writeString(value.toString(true));
  }

}
