/*
 * Writes a Locale to JSON as a single string holding its language tag.
 */
package com.bradato.util.serialization.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.Locale;

public class LocaleSerializer extends JsonSerializer<Locale> {

  /* (non-Javadoc)
   * @see com.fasterxml.jackson.databind.JsonSerializer#serialize(java.lang.Object, com.fasterxml.jackson.core.JsonGenerator, com.fasterxml.jackson.databind.SerializerProvider)
   */
  @Override
  public void serialize(Locale locale, JsonGenerator gen, SerializerProvider serializers)
      throws IOException, JsonProcessingException {
    // toLanguageTag uses hyphens, so the US English locale becomes "en-US" rather than toString's
    // "en_US"; LocaleDeserializer reads it back with Locale.forLanguageTag.
    gen.writeString(locale.toLanguageTag());
  }

}
