/*
 * Rebuilds a Query from a JSON string by parsing the token text with a QueryParsers instance kept
 * in a field.
 */
package com.bradato.util.serialization.json;

import com.bradato.sdk.search.query.Query;
import com.bradato.util.parser.QueryParsers;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class QueryDeserializer extends JsonDeserializer<Query> {

  // Parser instance owned by this deserializer.
  private final QueryParsers queryParser = new QueryParsers();

  /* (non-Javadoc)
   * @see com.fasterxml.jackson.databind.JsonDeserializer#deserialize(com.fasterxml.jackson.core.JsonParser, com.fasterxml.jackson.databind.DeserializationContext)
   */
  @Override
  public Query deserialize(JsonParser parser, DeserializationContext context)
      throws IOException, JsonProcessingException {
    // The same parser object serves every call on this deserializer instance; the input is
    // expected in the text form that QuerySerializer produces with toString(true).
    return queryParser.parseQuery(parser.getText());
  }

}
