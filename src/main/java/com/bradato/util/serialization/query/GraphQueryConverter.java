/*
 * Converts a GraphQuery: the link and id fields become attributes, followed by boost and
 * parameters, and then the nested query is written as an unwrapped child element. unmarshal treats
 * every child not named "parameter" as that nested query.
 */
package com.bradato.util.serialization.query;

import com.bradato.sdk.search.query.GraphQuery;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class GraphQueryConverter extends AbstractQueryConverter {
	public static final String ALIAS = "graphQuery";

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class clazz) {
		return GraphQuery.class.equals(clazz);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		GraphQuery query = (GraphQuery) source;

		addAttribute(writer, "linkField", query.getLinkField());
		addAttribute(writer, "idField", query.getIdField());

		marshalBoost(query, writer);
		marshalParameters(query, writer, context);

		// There is no wrapper element, so on reading the nested query is recognised only by not
		// being named "parameter".
		marshalNode(query.getQuery(), writer, context, mapper);
	}

	@Override
	public GraphQuery unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		GraphQuery query = new GraphQuery();

		query.setLinkField(reader.getAttribute("linkField"));
		query.setIdField(reader.getAttribute("idField"));

		unmarshalBoost(query, reader);

		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String name = reader.getNodeName();
			if (name.equals("parameter")) {
				unmarshalParameter(query, reader, context);
			}
			else {
				// The GraphQuery is passed as the parent argument; if more than one such child
				// appears, the last one read replaces the earlier ones.
				query.setQuery(unmarshalNode(query, reader, context, mapper));
			}
			reader.moveUp();
		}

		return query;
	}
}
