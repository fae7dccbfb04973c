/*
 * Converts a schema request to and from a node carrying the schema name as an attribute, leaving
 * the rest of the message to the shared marshalMessage and unmarshalMessage helpers.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.schema.SchemaRequest;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Converter for SchemaRequest
 */
public class SchemaRequestConverter extends AbstractPlatformMessageConverter {

  @Override
  public boolean canConvert(Class clazz) {
    return SchemaRequest.class.equals(clazz);
  }


  @Override
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    // Marshal and unmarshal use the same attribute name, so both must change together; a request
    // read without it gets a null schema name.
    addAttribute(writer, "schemName", ((SchemaRequest)source).getSchemaName());
    marshalMessage((SchemaRequest)source, writer, context, mapper);
  }


  @Override
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    SchemaRequest sr = new SchemaRequest();
    sr.setSchemaName(getAttribute(reader, "schemName", (String)null));

    unmarshalMessage(sr, reader, context, mapper);
    return sr;
  }



}
