/*
 * Converts a Rectangle to and from an XML element for XStream, storing its bounds as four
 * attributes for minimum and maximum X and Y. unmarshal starts from an empty Rectangle and applies
 * the setters in the order minX, minY, maxX, maxY.
 */
package com.bradato.util.serialization.geometry;

import com.bradato.sdk.geo.Rectangle;
import com.bradato.util.serialization.AbstractConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class RectangleConverter extends AbstractConverter {

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.ConverterMatcher#canConvert(java.lang.Class)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class type) {
		return Rectangle.class.equals(type);
	}

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
	 */
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		Rectangle g2d = (Rectangle)source;
		// Example: a rectangle spanning x from 1 to 3 and y from 2 to 4 is written as minX="1.0"
		// minY="2.0" maxX="3.0" maxY="4.0", because Double.toString keeps a decimal point.
		writer.addAttribute("minX", Double.toString(g2d.getMinimumX()));
		writer.addAttribute("minY", Double.toString(g2d.getMinimumY()));
		writer.addAttribute("maxX", Double.toString(g2d.getMaximumX()));
		writer.addAttribute("maxY", Double.toString(g2d.getMaximumY()));
	}

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
	 */
	@Override
	public Rectangle unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		Rectangle g2d = new Rectangle();
		// Each value must be present and numeric; parseDouble throws on a missing or malformed
		// attribute, which aborts the whole unmarshal.
		g2d.setMinimumX(Double.parseDouble(reader.getAttribute("minX")));
		g2d.setMinimumY(Double.parseDouble(reader.getAttribute("minY")));
		g2d.setMaximumX(Double.parseDouble(reader.getAttribute("maxX")));
		g2d.setMaximumY(Double.parseDouble(reader.getAttribute("maxY")));
		return g2d;
	}

}
