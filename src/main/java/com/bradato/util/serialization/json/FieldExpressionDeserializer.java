/*
 * Turns a JSON value into a FieldExpression by passing its text to
 * FieldExpressionFactory.parseFieldExpression, so a field expression is expected in JSON as a
 * single string.
 */
package com.bradato.util.serialization.json;

import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.util.FieldExpressionFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class FieldExpressionDeserializer extends JsonDeserializer<FieldExpression> {

  /* (non-Javadoc)
   * @see com.fasterxml.jackson.databind.JsonDeserializer#deserialize(com.fasterxml.jackson.core.JsonParser, com.fasterxml.jackson.databind.DeserializationContext)
   */
  @Override
  public FieldExpression deserialize(JsonParser parser, DeserializationContext context)
      throws IOException, JsonProcessingException {
    // getText returns the current token's text, so the parser sees a string value without its
    // quotes; the accepted syntax is whatever parseFieldExpression accepts.
    return FieldExpressionFactory.parseFieldExpression(parser.getText());
  }

}
