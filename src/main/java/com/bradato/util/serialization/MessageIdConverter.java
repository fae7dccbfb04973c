/*
 * Serializes a MessageId as an "id" attribute holding its stringValue, plus an optional
 * "numChildren" attribute. The static marshal and unmarshal take an explicit Mapper so that other
 * converters, such as GroupedMessageIdConverter, can put these attributes on their own node.
 * marshalNode instead wraps them in a "messageId" element.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.esb.MessageId;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * Converter for serializing MessageId instances.
 */
public class MessageIdConverter extends AbstractConverter {
  public static final String MESSAGE_ID = "messageId";

   @SuppressWarnings("rawtypes")  // For the XStream API
   @Override
   public boolean canConvert(Class type) {
      return MessageId.class.equals(type);
   }

   @Override
   public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
      marshal((MessageId) source, writer, context, this.mapper);
   }

   @Override
   public MessageId unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
      return unmarshal(reader, context, this.mapper);
   }

   /**
    * A reader consuming this output must move down into the "messageId" element before calling
    * unmarshal, because unmarshal reads the current node's attributes.
    */
   public static void marshalNode(MessageId msgId, HierarchicalStreamWriter writer, MarshallingContext context, Mapper mapper) {
      writer.startNode(MESSAGE_ID);
      marshal(msgId, writer, context, mapper);
      writer.endNode();
   }

   public static void marshal(MessageId msgId, HierarchicalStreamWriter writer, MarshallingContext context, Mapper mapper) {
      addAttribute(writer, "id", msgId.stringValue());
      // the child count is only written when set
      if (msgId.getNumberOfChildren() > 0) { 
        addAttribute(writer, "numChildren", msgId.getNumberOfChildren());
      }
   }

   public static MessageId unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, Mapper mapper) {
      // The id is rebuilt with MessageId.valueOf from the stringValue text that marshal wrote; a
      // missing attribute passes null.
      MessageId msgId = MessageId.valueOf(getAttribute(reader, "id", (String)null));
      int numChildren = getAttribute(reader, "numChildren", 0);
      // The count is set only when positive, so for example numChildren="3" sets 3, while an
      // absent attribute leaves the id as valueOf produced it.
      if (numChildren > 0) {
        msgId.setNumberOfChildren(numChildren);
      }
      return msgId;
   }
}
