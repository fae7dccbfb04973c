/*
 * Writes a Point as x and y attributes in Double.toString form and reads it back with
 * Double.parseDouble. The static overloads let other converters put a point's attributes on a node
 * they have already opened, and the instance methods delegate to them with this converter's
 * mapper.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.geo.Point;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * Converter for points.
 */
public class PointConverter extends AbstractConverter {

  public static final String POINT = "point";

  @Override
  public boolean canConvert(Class type) {
    return Point.class.equals(type);
  }

  @Override
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    marshal((Point)source, writer, context, mapper);
  }

  @Override
  public Point unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
    return unmarshal(reader, context, mapper);
  }



  /**
   * Writes only attributes, so the caller must already have started the node and must not have
   * written any of its children yet.
   */
  public static void marshal(Point point, HierarchicalStreamWriter writer, MarshallingContext context, Mapper mapper) {
    // Double.toString output parses back to the same double; for example, 0.1 is written as "0.1",
    // and NaN and Infinity also parse back.
    writer.addAttribute("x", Double.toString(point.getX()));    
    writer.addAttribute("y", Double.toString(point.getY()));
  }
  

  public static Point unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context, Mapper mapper) {
    // A missing attribute makes parseDouble throw NullPointerException, and malformed text makes
    // it throw NumberFormatException.
    return new Point(Double.parseDouble(reader.getAttribute("x")), Double.parseDouble(reader.getAttribute("y")));
  }

  
}
