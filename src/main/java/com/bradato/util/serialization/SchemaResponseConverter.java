/*
 * Writes a schema response as its shared message content followed by an optional schema node,
 * reusing the inherited schema conversion for that node, and reads it back in the same order.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaResponse;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class SchemaResponseConverter extends SchemaConverter {

  /* (non-Javadoc)
   * @see com.bradato.util.serialization.SchemaConverter#canConvert(java.lang.Class)
   */
  @Override
  public boolean canConvert(Class clazz) {
    return SchemaResponse.class.equals(clazz);
  }

  /* (non-Javadoc)
   * @see com.bradato.util.serialization.SchemaConverter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
   */
  @Override
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    SchemaResponse sr = (SchemaResponse)source;
    marshalMessage(sr, writer, context, mapper);

    // A null schema writes no schema node, and unmarshal then leaves the response's schema unset.
    if (sr.getSchema() != null) {
      writer.startNode("schema");
      super.marshal(sr.getSchema(), writer, context);
      writer.endNode();
    }
  }

  /* (non-Javadoc)
   * @see com.bradato.util.serialization.SchemaConverter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
   */
  @Override
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    SchemaResponse sr = new SchemaResponse();
    unmarshalMessage(sr, reader, context, mapper);

    // Only the next child after the message content is examined; if it is not named schema it is
    // stepped over and the schema stays unset.
    if (reader.hasMoreChildren()) {
      reader.moveDown();
      if ("schema".equals(reader.getNodeName())) {
        // The reader sits on the schema node here, so the inherited unmarshal reads that node's
        // attributes and children.
        sr.setSchema((Schema)super.unmarshal(reader, context));
      }
      reader.moveUp();
    }
    return sr;
  }

}
