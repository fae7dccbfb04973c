package com.bradato.util.serialization.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.Locale;

/**
 * Deserializes the locale-string format used by our serializer to get a
 * {@link Locale} back.
 */
public class LocaleDeserializer extends JsonDeserializer<Locale> {

  /* (non-Javadoc)
   * @see com.fasterxml.jackson.databind.JsonDeserializer#deserialize(com.fasterxml.jackson.core.JsonParser, com.fasterxml.jackson.databind.DeserializationContext)
   */
  @Override
  public Locale deserialize(JsonParser parser, DeserializationContext context)
      throws IOException, JsonProcessingException {
    // Reads the BCP 47 tag that LocaleSerializer writes. Malformed input does not throw;
    // forLanguageTag ignores ill-formed subtags.
    return Locale.forLanguageTag(parser.getText());
  }
}
