/*
 * Converts a Polygon to and from XML for XStream as one "point" child element per vertex, each
 * with x and y attributes. marshal walks the vertices by index, and unmarshal appends them back
 * with addPoint in document order, so vertex order survives a round trip.
 */
package com.bradato.util.serialization.geometry;

import com.bradato.sdk.geo.Polygon;
import com.bradato.util.serialization.AbstractConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class PolygonConverter extends AbstractConverter {

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.ConverterMatcher#canConvert(java.lang.Class)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class type) {

		return Polygon.class.equals(type);
	}

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
	 */
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		Polygon g2d = (Polygon)source;
		int size = g2d.size();
		// No count is written; the number of point children is the vertex count, and an empty
		// polygon yields an element with no children.
		for (int i = 0; i < size; i++) {
			writer.startNode("point");
			writer.addAttribute("x", Double.toString(g2d.fastGetX(i)));
			writer.addAttribute("y", Double.toString(g2d.fastGetY(i)));
			writer.endNode();
		}
	}

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
	 */
	@Override
	public Polygon unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		Polygon g2d = new Polygon();
		while (reader.hasMoreChildren()) {
			// Child element names are not checked, so any child is read as a vertex; moveUp must
			// follow each read to return to the polygon element before hasMoreChildren is asked
			// again.
			reader.moveDown();
			double x = Double.parseDouble(reader.getAttribute("x"));
			double y = Double.parseDouble(reader.getAttribute("y"));
			g2d.addPoint(x, y);
			reader.moveUp();
		}
		return g2d;
	}

}
