/*
 * Writes and reads the header that platform messages share. marshalMessage puts clientId and
 * redelivered on the current node as attributes, then adds optional child nodes for the message
 * id, grouped id, history, workflow queue and metadata, with metadata last. unmarshalMessage reads
 * those attributes, then goes through the child nodes in order and stops just after the metadata
 * node. Any nodes after the metadata are left for the calling converter to read.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.error.KernelError;
import com.bradato.sdk.esb.GroupedMessage;
import com.bradato.sdk.esb.GroupedMessageId;
import com.bradato.sdk.esb.MessageHistory;
import com.bradato.sdk.esb.MessageId;
import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.util.BradatoLogger;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.List;
import java.util.UUID;

public abstract class AbstractPlatformMessageConverter extends AbstractConverter {
  protected final static BradatoLogger log = BradatoLogger.getLogger(AbstractPlatformMessageConverter.class);
 
  /**
   * Marshals common features of platform message.
   * @param msg
   *          message getting written out.
   * @param writer
   *          writer for the stream.
   * @param context
   * @param mapper
   */
  public static void marshalMessage(PlatformMessage msg, HierarchicalStreamWriter writer, MarshallingContext context, Mapper mapper) {
    MessageId messageId = msg.getMessageId();
    List<MessageHistory> history = msg.getMessageHistory();

    addAttribute(writer, "clientId", msg.getClientId());
    // Passing a Boolean picks the Boolean overload of addAttribute, which writes "true" or
    // "false".
    addAttribute(writer, "redelivered", Boolean.valueOf(msg.isRedelivered()));
    
    if (messageId != null) {
      MessageIdConverter.marshalNode(msg.getMessageId(), writer, context, mapper);
    }
    
    if (msg instanceof GroupedMessage  && ((GroupedMessage)msg).getGroupedMessageId() != null) {
      GroupedMessageIdConverter.marshalNode(((GroupedMessage)msg).getGroupedMessageId(), writer, context, mapper);
    }
    
    // The history wrapper is written only when there are entries, so an empty list and a null list
    // give the same output.
    if (history != null && history.size() > 0) {
      writer.startNode("history");
      for (MessageHistory hist : history) {
        marshalNode(hist, writer, context, mapper);
      }
      writer.endNode();
    }
    
    WorkflowQueueConverter.marshalNode(msg.getWorkflowQueue(), writer, context, mapper);
    // Metadata must stay the last header node because the reader stops after it. If metadata is
    // null nothing is written here, and the reader then reads through every remaining child,
    // logging a warning for each node it does not recognize.
    MessageMetadataConverter.marshalNode(msg.getMetadata(), writer, context, mapper);
   
  }

  /**
   * Unmarshals the content into the provided message.
   * @param msg 
   *          message being populated.
   * @param reader
   *          the reader
   * @param context
   *          the unmarshalling context
   * @param mapper
   */
  public static void unmarshalMessage(PlatformMessage msg, HierarchicalStreamReader reader, UnmarshallingContext context, Mapper mapper) {
    String clientIdStr = getAttribute(reader, "clientId", (String)null);
    if (clientIdStr!=null) {
       // A malformed clientId makes UUID.fromString throw IllegalArgumentException, which ends
       // unmarshalling.
       msg.setClientId(UUID.fromString(clientIdStr));
    }
    
    // If the attribute is missing, the message keeps its current redelivered value.
    msg.setRedelivered(getAttribute(reader, "redelivered", msg.isRedelivered()));
    
    while (reader.hasMoreChildren()) {
    
      reader.moveDown();
      String nodeName = reader.getNodeName();
      
      if ("history".equals(nodeName)) {
      
        while (reader.hasMoreChildren()) {
          reader.moveDown();
          // Each history child is resolved to a class from its class attribute, or from its node
          // name when it has none.
          MessageHistory hist = unmarshalNode(reader, context, mapper, MessageHistory.class);
          msg.addMessageHistory(hist);
          reader.moveUp();
        }
      } else if ("messageId".equals(nodeName)) {
        msg.setMessageId(MessageIdConverter.unmarshal(reader, context, mapper));
      } else if ("groupedMessageId".equals(nodeName)) {
        GroupedMessageId groupedMessageId = GroupedMessageIdConverter.unmarshal(reader, context, mapper);
        if (msg instanceof GroupedMessage) {
          ((GroupedMessage)msg).setGroupedMessageId(groupedMessageId);
        } else {
          // A grouped id on a message that cannot hold one is an error rather than being dropped.
          throw new IllegalStateException("GroupedMessageId " + groupedMessageId.toString() + " found on non-groupable message type " + msg.getClass().getSimpleName());
        }
      } else if ("workflows".equals(nodeName)) {
        msg.setWorkflowQueue(WorkflowQueueConverter.unmarshal(reader, context, mapper));
      } else if ("metadata".equals(nodeName)) {
        MessageMetadataConverter.unmarshal(msg.getMetadata(), reader, context, mapper);
        // The break skips the moveUp at the end of the loop, so this moveUp is needed to leave the
        // reader at the message node.
        reader.moveUp();
        break; // metadata ends the message header
      } else {
        // An unknown node is skipped, and the loop goes on to the next child.
        log.warn(KernelError.DESERIALIZATION_ERROR, "Unknown message header element name %s", nodeName);
      } 
      
      reader.moveUp();
    }
  }
}
