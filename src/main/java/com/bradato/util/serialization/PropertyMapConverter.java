/*
 * Marshalling and unmarshalling both hand the work to AbstractConverter's property helpers, so
 * this converter only chooses the handled type, the element name and the map to fill.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.util.PropertyMap;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Converter for {@link PropertyMap}: one "property" element per entry, with the value typed as in
 * {@link AbstractConverter#marshalProperties}.
 */
public class PropertyMapConverter extends AbstractConverter {

  @SuppressWarnings("rawtypes")
  @Override
  public boolean canConvert(final Class type) {
    // Exact class match: a subclass of PropertyMap is not claimed by this converter, and a null
    // type gives false.
    return PropertyMap.class.equals(type);
  }

  @Override
  public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
    marshalProperties(writer, context, "property", (PropertyMap) source);
  }

  @Override
  public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
    // A new empty map is filled in place by the helper and then returned.
    final PropertyMap map = new PropertyMap();
    unmarshalProperties(map, reader, context);
    return map;
  }
}
