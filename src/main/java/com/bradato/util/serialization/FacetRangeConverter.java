/*
 * Serializes a standalone FacetRange as an optional label node and two bound nodes, min and max.
 * It reuses FacetBucketConverter's value encoding, so a null bound is written as class="null" and
 * reads back as null.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.search.facet.FacetRange;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Date;

/**
 * Converter for {@link FacetRange}.
 */
public class FacetRangeConverter extends AbstractConverter {

	@SuppressWarnings("unchecked")
	public boolean canConvert(Class type) {
		return FacetRange.class.equals(type);
	}

	public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
		FacetRange range = (FacetRange)source;

		if (range.getLabel() != null) {
			writer.startNode("label");
			writer.setValue(range.getLabel());
			writer.endNode();
		}

		// Both bounds are written even when null, so every marshalled range has exactly one min
		// and one max node.
		writer.startNode("min");
		FacetBucketConverter.convertValue(range.getMinValue(), writer, context, mapper);
		writer.endNode();

		writer.startNode("max");
		FacetBucketConverter.convertValue(range.getMaxValue(), writer, context, mapper);
		writer.endNode();
	}

	/**
	 * Starts from a default FacetRange and sets only what the children supply, in any order.
	 */
	public FacetRange unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
		final FacetRange range = new FacetRange();

		while (reader.hasMoreChildren()) {
			reader.moveDown();
			final String nodeName = reader.getNodeName();
			Object value;

			if (nodeName.equals("label")) {
				range.setLabel(reader.getValue());
			} else if (nodeName.equals("min")) {
				value = FacetBucketConverter.convertValue(reader, context, mapper);
				// A null bound, or one of any type other than Number or Date, is not assigned
				// here, so that bound keeps its default; FacetBucketConverter.unmarshal throws for
				// the same non-null input.
				if (value instanceof Number) {
					range.setMinValue((Number)value);
				} else if (value instanceof Date) {
					range.setMinValue((Date) value);
				}
			} else if (nodeName.equals("max")) {
				value = FacetBucketConverter.convertValue(reader, context, mapper);
				if (value instanceof Number) {
					range.setMaxValue((Number)value);
				} else if (value instanceof Date) {
					range.setMaxValue((Date) value);
				}
			}

			reader.moveUp();
		}
		return range;
	}

}
