/*
 * Writes MessageMetadata as one "property" child per entry, each with a "name" attribute and a
 * "type" attribute, with the value's content produced by its own converter. The type is the mapper
 * alias of the value's class, "null" marks a null value, and a missing type is read as String.
 * marshalNode always writes a "metadata" element, and leaves it empty when the metadata is null or
 * empty. The static unmarshal fills a supplied MessageMetadata through setProperty.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.esb.MessageMetadata;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Map;

/**
 * Converter for serialized MessageMetadata instances.
 * TODO this produces overly verbose output, if run in "compact" mode, everything could more efficiently be placed in tag attributes
 */
public class MessageMetadataConverter extends AbstractConverter {
  public static final String MESSAGE_METADATA = "metadata";

  @Override
  public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
    return MessageMetadata.class.equals(type);
  }

  @Override
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    marshal((MessageMetadata)source, writer, context, this.mapper);
  }

  @Override
  public MessageMetadata unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    MessageMetadata metas = new MessageMetadata();
    unmarshal(metas, reader, context, this.mapper);
    return metas;
  }

  public static void marshalNode(MessageMetadata metas, HierarchicalStreamWriter writer, MarshallingContext context, Mapper mapper) {
    writer.startNode(MESSAGE_METADATA);
    // Null and empty metadata both produce an empty element, which reads back as an empty
    // MessageMetadata rather than null.
    if (metas != null && metas.size() > 0) {
      marshal(metas, writer, context, mapper);
    }
    writer.endNode();
  }

  public static void marshal(MessageMetadata metas, HierarchicalStreamWriter writer, MarshallingContext context, Mapper mapper) {
    for (Map.Entry<String, Object> entry : metas.entrySet()) {
      Object value = entry.getValue();
      writer.startNode("property");
      addAttribute(writer, "name", entry.getKey());
      // A null value gets type "null" and no content, so unmarshal stores null without calling any
      // converter.
      if (value == null) {
        addAttribute(writer, "type", "null");
      } else {
        // The alias of the runtime class lets unmarshal choose the same converter through
        // mapper.realClass.
        writer.addAttribute("type", mapper.serializedClass(value.getClass()));
        context.convertAnother(value);
      }
      writer.endNode();
    }
  }

  public static void unmarshal(MessageMetadata metas, HierarchicalStreamReader reader, UnmarshallingContext context, Mapper mapper) {
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      // A property with no name is stored under the empty string.
      String name = getAttribute(reader, "name", "");
      String type = reader.getAttribute("type");
      Object value = null;
      if (!"null".equals(type)) {
        // A missing type is treated as String, so a hand-written property element with a name
        // attribute and plain text content reads back as that text.
        Class<?> typeClass = (type == null ? String.class : mapper.realClass(type));
        value = context.convertAnother(metas, typeClass);
      }
      // Properties are applied in document order, so with a repeated name, setProperty receives
      // the later value last.
      metas.setProperty(name, value);
      reader.moveUp();
    }
  }
}
