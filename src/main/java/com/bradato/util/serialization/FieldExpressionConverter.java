/*
 * Writes any FieldExpression as its toString text and reads it back through
 * FieldExpressionFactory.parseFieldExpression, so the text form must be one that the factory can
 * parse.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.util.FieldExpressionFactory;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Converter for serializing FieldExpression instances.
 */
public class FieldExpressionConverter extends AbstractConverter {
  @Override
  public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
    // isAssignableFrom lets this one converter handle every subtype of FieldExpression.
    return FieldExpression.class.isAssignableFrom(type);
  }

  @Override
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    writer.setValue(source.toString());
  }

  @Override
  public FieldExpression unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    // Surrounding whitespace is trimmed, and empty or blank content yields null instead of being
    // parsed.
    String value = reader.getValue().trim();
    if (value.length() != 0) {
      return FieldExpressionFactory.parseFieldExpression(value);
    }
    return null;
  }
}
