/*
 * Serializes a QueryFeedback as name and stage attributes, a message child holding text, and a
 * property child for each entry in the properties map. Each property node carries name and class
 * attributes, and its value is converted through the context. On read, the class attribute is
 * resolved through the mapper so the value is converted back as the type that was written.
 * marshalNode wraps the same body in a queryFeedback element for callers that embed optional
 * feedback.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.search.QueryFeedback;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Map;

/**
 * Converter for query feedback
 */
public class QueryFeedbackConverter extends AbstractConverter {

  public static final String QUERY_FEEDBACK = "queryFeedback";

  @Override
  public boolean canConvert(Class type) {
    return QueryFeedback.class.equals(type);
  }

  @Override
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    marshal((QueryFeedback)source, writer, context, mapper);
  }

  @Override
  public QueryFeedback unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
    return unmarshal(reader, context, mapper);
  }


  /**
   * A null feedback writes no element, so readers must treat a missing queryFeedback node as no
   * feedback.
   */
  public static void marshalNode(QueryFeedback feedback, HierarchicalStreamWriter writer, MarshallingContext context, Mapper mapper) {
    if (feedback != null) {
      writer.startNode(QUERY_FEEDBACK);
      marshal(feedback, writer, context, mapper);
      writer.endNode();
    }
  }

  public static void marshal(QueryFeedback feedback, HierarchicalStreamWriter writer, MarshallingContext context, Mapper mapper) {
    addAttribute(writer, "name", feedback.getMessageName());
    addAttribute(writer, "stage", feedback.getStageName());
    // The message child is always written, so reading back calls setMessage for every feedback
    // written here.
    writer.startNode("message");
    writer.setValue(feedback.getMessage());
    writer.endNode();
    // Properties are written in the map's iteration order and restored with setProperty in
    // document order.
    for (Map.Entry<String,Object> entry : feedback.getProperties().entrySet()) {
      writer.startNode("property");
      addAttribute(writer, "name", entry.getKey());
      Object value = entry.getValue();
      // A null value writes a property node with only a name. On read, the missing class attribute
      // maps back to null, so null values survive the round trip.
      if (value != null) {
        // The class is written as the mapper's serialized name for the value's runtime type, and
        // getClass(mapper, type) resolves that name back on read.
        addAttribute(writer, "class", mapper.serializedClass(value.getClass()));
        context.convertAnother(value);
      }
      writer.endNode();
    }
  }

  
  public static QueryFeedback unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context, Mapper mapper) {
    String name = reader.getAttribute("name");
    String stage = reader.getAttribute("stage");
    // The constructor takes stage before name, the reverse of the order the attributes are read
    // above.
    QueryFeedback feedback = new QueryFeedback(stage, name, null);
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      String node = reader.getNodeName();
      if ("message".equals(node)) {
        feedback.setMessage(reader.getValue());
      } else if ("property".equals(node)) {
        String key = reader.getAttribute("name");
        String type = reader.getAttribute("class");
        if (type != null) {
          feedback.setProperty(key, context.convertAnother(feedback, getClass(mapper, type)));
        } else {
          // There was no info about what the object included with this key was.
          feedback.setProperty(key, null);
        }
      }
      reader.moveUp();
    }
    return feedback;
  }

}
