/*
 * Converts an Ellipse to and from an XML element for XStream, holding the center, the two radii
 * and the rotation angle as five attributes with no child nodes. unmarshal creates an empty
 * Ellipse and sets each value from the attribute of the same name that marshal wrote.
 */
package com.bradato.util.serialization.geometry;

import com.bradato.sdk.geo.Ellipse;
import com.bradato.util.serialization.AbstractConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class EllipseConverter extends AbstractConverter {

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.ConverterMatcher#canConvert(java.lang.Class)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class type) {
		return Ellipse.class.equals(type);
	}

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
	 */
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		Ellipse g2d = (Ellipse)source;
		writer.addAttribute("centerX", Double.toString(g2d.getCenterX()));
		writer.addAttribute("centerY", Double.toString(g2d.getCenterY()));
		writer.addAttribute("radiusA", Double.toString(g2d.getRadiusA()));
		writer.addAttribute("radiusB", Double.toString(g2d.getRadiusB()));
		// The angle is stored under "rotation", not under the getter's name, and unmarshal reads
		// that same name, so renaming it on one side alone breaks reading of either old or new
		// documents.
		writer.addAttribute("rotation", Double.toString(g2d.getRotationAngle()));
	}

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
	 */
	@Override
	public Ellipse unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		Ellipse g2d = new Ellipse();
		// A missing attribute reaches parseDouble as null and a non-numeric one fails to parse, so
		// either case throws and no partly filled Ellipse is returned.
		g2d.setCenterX(Double.parseDouble(reader.getAttribute("centerX")));
		g2d.setCenterY(Double.parseDouble(reader.getAttribute("centerY")));
		g2d.setRadiusA(Double.parseDouble(reader.getAttribute("radiusA")));
		g2d.setRadiusB(Double.parseDouble(reader.getAttribute("radiusB")));
		g2d.setRotationAngle(Double.parseDouble(reader.getAttribute("rotation")));
		return g2d;
	}

}
