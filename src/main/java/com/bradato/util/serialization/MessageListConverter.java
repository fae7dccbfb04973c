/*
 * Converts a MessageList by first writing its base message data through marshalMessage from
 * AbstractPlatformMessageConverter, then one child per non-null message, named after the mapper
 * alias of that message's class. Reading creates a new MessageList, restores the base data with
 * unmarshalMessage, and converts each remaining child using the class resolved from its name.
 * marshalNode wraps the list in a "messages" element and writes nothing for a null list.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.esb.MessageList;
import com.bradato.sdk.esb.PlatformMessage;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * Converter for serializing MessageList instances.
 */
@SuppressWarnings("rawtypes")
public class MessageListConverter extends AbstractPlatformMessageConverter {
  public static final String MESSAGE_LIST = "messages";

  @Override
  public boolean canConvert(Class clazz) {
    return MessageList.class.equals(clazz);
  }

  @Override
  public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
    this.marshal((MessageList)value, writer, context, this.mapper);
  }

  @Override
  public MessageList unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    MessageList messages = new MessageList(null);
    unmarshalMessages(reader, context, mapper, messages);
    return messages;
  }
  
  public static void marshalNode(MessageList messages, HierarchicalStreamWriter writer, MarshallingContext context, Mapper mapper) {
    if (messages != null) {
      writer.startNode(MESSAGE_LIST);
      // Goes through context.convertAnother rather than calling marshal directly, so the list is
      // handled by whichever converter the context has registered for MessageList.
      context.convertAnother(messages);
      writer.endNode();
    }
  }
  
  public static void marshal(MessageList messages, HierarchicalStreamWriter writer, MarshallingContext context, Mapper mapper) {
    marshalMessage(messages, writer, context, mapper);
    for (PlatformMessage message : messages) {
      // Null entries are skipped, so the list read back has no nulls and can be shorter than the
      // one written.
      if (message == null) {
        continue;
      }

      writer.startNode(mapper.serializedClass(message.getClass()));
      context.convertAnother(message);
      writer.endNode();
    }
  }
  
  public static void unmarshalMessages(HierarchicalStreamReader reader, UnmarshallingContext context, Mapper mapper, MessageList messages) {
    // Every child still left after unmarshalMessage is treated as a message; getClassName(reader)
    // supplies the alias, and realClass maps it to the class to convert.
    unmarshalMessage(messages, reader, context, mapper);
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      messages.add((PlatformMessage)context.convertAnother(messages, mapper.realClass(getClassName(reader))));
      reader.moveUp();
    }
  }
}
