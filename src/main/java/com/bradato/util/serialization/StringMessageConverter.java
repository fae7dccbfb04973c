/*
 * Converts a StringMessage to XML. The inherited marshalMessage writes the common message data,
 * and the text is then written in a "message" child node when it is present. Unmarshalling
 * restores the common data first, then scans the children and takes the text of any "message"
 * node, skipping all others.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.esb.StringMessage;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream converter for {@link StringMessage} objects.
 */
public class StringMessageConverter extends AbstractPlatformMessageConverter {

  /**
   * {@inheritDoc}
   */
  public boolean canConvert(final Class clazz) {
    return StringMessage.class.equals(clazz);
  }

  /**
   * {@inheritDoc}
   */
  public void marshal(final Object source, final HierarchicalStreamWriter writer,
          final MarshallingContext context) {
    StringMessage message = (StringMessage) source;
    String value = message.getString();
    // Shared message data is written before the text node, in the same order that unmarshal reads
    // it back.
    marshalMessage(message, writer, context, mapper);
    // A null string writes no node, so on reading the message keeps whatever string a new
    // StringMessage starts with.
    if (value != null) {
        writer.startNode("message");
        writer.setValue(value);
        writer.endNode();
    }
  }

  /**
   * {@inheritDoc}
   */
  public Object unmarshal(final HierarchicalStreamReader reader,
          final UnmarshallingContext context) {
      StringMessage message = new StringMessage();
      unmarshalMessage(message, reader, context, mapper);
      while (reader.hasMoreChildren()) {
          reader.moveDown();
          if ("message".equals(reader.getNodeName())) {
              // If several "message" nodes are present, the last one wins.
              message.setString(reader.getValue());
          }
          // Every child is left again, including skipped ones, so hasMoreChildren keeps testing
          // the parent node.
          reader.moveUp();
      }
      return message;
  }

}
