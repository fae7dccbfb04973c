/*
 * Writes a MessageHistory as three attributes, component, node and time, and reads them back into
 * a new instance. A missing component or node becomes an empty string, and a missing time becomes
 * -1.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.esb.MessageHistory;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Converter for serializing MessageHistory instances.
 */
public class MessageHistoryConverter extends AbstractConverter {
   @Override
   public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
      MessageHistory hist = (MessageHistory) source;
      addAttribute(writer, "component", hist.getComponentName());
      addAttribute(writer, "node", hist.getNodeName());
      addAttribute(writer, "time", hist.getProcessingTime());
   }

   @Override
   public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
      MessageHistory hist = new MessageHistory();
      hist.setComponentName(getAttribute(reader, "component", ""));
      hist.setNodeName(getAttribute(reader, "node", ""));
      hist.setProcessingTime(getAttribute(reader, "time", -1L));
      return hist;
   }

   @Override
   public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
      // An identity comparison on the class, so only MessageHistory itself is claimed, not its
      // subclasses.
      return type == MessageHistory.class;
   }
}
