/*
 * Handles PropertiesMessage, which adds nothing of its own here: both directions delegate entirely
 * to the shared marshalMessage and unmarshalMessage helpers.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.esb.PropertiesMessage;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream converter for the PropertiesMessage object.
 */
public class PropertiesMessageConverter extends AbstractPlatformMessageConverter {

  @Override
  public boolean canConvert(Class clazz) {
    return PropertiesMessage.class.equals(clazz);
  }

  @Override
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    PropertiesMessage message = (PropertiesMessage) source;
    marshalMessage(message, writer, context, mapper);
  }

  @Override
  public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
    // The message starts from the null-argument constructor and is then filled in by
    // unmarshalMessage, so any field that method does not set keeps the value the constructor
    // gives it.
    PropertiesMessage message = new PropertiesMessage(null);
    unmarshalMessage(message, reader, context, mapper);
    return message;
  }

}
