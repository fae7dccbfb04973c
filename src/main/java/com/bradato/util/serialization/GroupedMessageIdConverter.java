/*
 * Serializes a GroupedMessageId as a "groupId" attribute together with the attributes
 * MessageIdConverter writes for the underlying message id, all on one node. The static marshal and
 * unmarshal take an explicit Mapper so that other converters can embed a grouped id in their own
 * nodes. marshalNode wraps the same attributes in a "groupedMessageId" element. The instance
 * methods delegate to the statics using this converter's mapper.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.esb.GroupedMessageId;
import com.bradato.sdk.esb.MessageId;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * Converter for serializing GroupedMessageId instances.
 */
public class GroupedMessageIdConverter extends AbstractConverter {
  public static final String GROUPED_MESSAGE_ID = "groupedMessageId";

   @Override
   public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
      marshal((GroupedMessageId) source, writer, context, this.mapper);
   }

   @Override
   public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
      return unmarshal(reader, context, this.mapper);
   }

   @SuppressWarnings("rawtypes")   // For the XStream API
   @Override
   public boolean canConvert(Class type) {
      return GroupedMessageId.class.equals(type);
   }
   
   /**
    * The static unmarshal reads attributes from the current node, so a reader consuming this
    * output must move down into the "groupedMessageId" element first.
    */
   public static void marshalNode(GroupedMessageId groupedMessageId, HierarchicalStreamWriter writer, MarshallingContext context, Mapper mapper) {
     writer.startNode(GROUPED_MESSAGE_ID);
     marshal(groupedMessageId, writer, context, mapper);
     writer.endNode();
   }
   
   public static void marshal(GroupedMessageId groupedMessageId, HierarchicalStreamWriter writer, MarshallingContext context, Mapper mapper) {
    addAttribute(writer, "groupId", groupedMessageId.getGroupId());
    // Adds the id and numChildren attributes to the same node as groupId.
    MessageIdConverter.marshal(groupedMessageId, writer, context, mapper);
   }
   
   public static GroupedMessageId unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context, Mapper mapper) {
      MessageId mid = MessageIdConverter.unmarshal(reader, context, mapper);
      // Rebuilds the grouped id from the parsed MessageId's parts, with a missing groupId becoming
      // an empty string; the child count is copied separately because it is not passed to the
      // constructor.
      GroupedMessageId groupedMessageId = new GroupedMessageId(getAttribute(reader, "groupId", ""), mid.getParts());
      groupedMessageId.setNumberOfChildren(mid.getNumberOfChildren());
      return groupedMessageId;
   }
}
