/*
 * Converts a Circle to and from an XML element for XStream, storing the center coordinates and the
 * radius as three attributes on the element itself, with no child nodes. Both directions must use
 * the same three attribute names, since each side reads only what the other writes.
 */
package com.bradato.util.serialization.geometry;

import com.bradato.sdk.geo.Circle;
import com.bradato.util.serialization.AbstractConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class CircleConverter extends AbstractConverter {

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.ConverterMatcher#canConvert(java.lang.Class)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class type) {
		// Matches the exact class only, so subclasses of Circle are left to other converters.
		return Circle.class.equals(type);
	}

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
	 */
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		Circle g2d = (Circle)source;
		// Double.toString gives the shortest text that parses back to the same double, so 0.1 is
		// written as "0.1" and restored exactly; NaN and Infinity also survive the round trip.
		writer.addAttribute("centerX", Double.toString(g2d.getCenterX()));
		writer.addAttribute("centerY", Double.toString(g2d.getCenterY()));
		writer.addAttribute("radius", Double.toString(g2d.getRadius()));
	}

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
	 */
	@Override
	public Circle unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		Circle g2d = new Circle();
		g2d.setCenterX(Double.parseDouble(reader.getAttribute("centerX")));
		g2d.setCenterY(Double.parseDouble(reader.getAttribute("centerY")));
		g2d.setRadius(Double.parseDouble(reader.getAttribute("radius")));
		return g2d;
	}

}
