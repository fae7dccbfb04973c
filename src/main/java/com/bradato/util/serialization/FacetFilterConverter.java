/*
 * Writes a FacetFilter as optional name, label and filter child nodes and rebuilds it from
 * whichever of them are present, skipping any other child node.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.search.facet.FacetFilter;
import com.bradato.sdk.search.query.Query;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Custom converter for {@link FacetFilter}.
 */
public class FacetFilterConverter extends AbstractConverter {

	@SuppressWarnings("unchecked")
	public boolean canConvert(Class type) {
		// Exact class match, so subclasses of FacetFilter are not handled here.
		return FacetFilter.class.equals(type);
	}

	public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
		FacetFilter filter = (FacetFilter)source;
		// Each part is written only when non-null, so on read an absent node leaves that property
		// as a new FacetFilter has it.
		if (filter.getName() != null) {
			writer.startNode("name");
			writer.setValue(filter.getName());
			writer.endNode();
		}
		if (filter.getLabel() != null) {
			writer.startNode("label");
			writer.setValue(filter.getLabel());
			writer.endNode();
		}
		if (filter.getFilter() != null) {
			writer.startNode("filter");
			marshalNode(filter.getFilter(), writer, context, mapper);
			writer.endNode();
		}
	}

	public FacetFilter unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
		final FacetFilter filter = new FacetFilter();

		while (reader.hasMoreChildren()) {
			reader.moveDown();
			final String nodeName = reader.getNodeName();
			if (nodeName.equals("name")) {
				filter.setName(reader.getValue());
			} else if (nodeName.equals("label")) {
				filter.setLabel(reader.getValue());
			} else if (nodeName.equals("filter")) {
				// The filter node holds one child whose node name is mapped to the Query class to
				// build; the inner moveDown and moveUp keep the reader aligned on that child.
				reader.moveDown();
				filter.setFilter((Query) context.convertAnother(filter, getClass(mapper, reader.getNodeName())));
				reader.moveUp();
			}
			reader.moveUp();
		}
		return filter;
	}

}
