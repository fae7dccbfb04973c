/*
 * Reads a BradatoPrincipal from a JSON string by handing the token's text to
 * BradatoPrincipal.fromPrincipalString.
 */
package com.bradato.util.serialization.json;

import com.bradato.sdk.security.BradatoPrincipal;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class PrincipalDeserializer extends JsonDeserializer<BradatoPrincipal> {

  /* (non-Javadoc)
   * @see com.fasterxml.jackson.databind.JsonDeserializer#deserialize(com.fasterxml.jackson.core.JsonParser, com.fasterxml.jackson.databind.DeserializationContext)
   */
  @Override
  public BradatoPrincipal deserialize(JsonParser parser, DeserializationContext context)
      throws IOException, JsonProcessingException {
    // Expects the format that PrincipalSerializer writes with getPrincipalString; changing that
    // format on one side only breaks reading of stored JSON.
    return BradatoPrincipal.fromPrincipalString(parser.getText());
  }

}
