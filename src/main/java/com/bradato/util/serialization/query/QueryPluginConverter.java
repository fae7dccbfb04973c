/*
 * Converts a QueryPlugin, which is written as a name attribute plus boost and parameters, with no
 * nested queries. unmarshal needs the name first because it is a constructor argument.
 */
package com.bradato.util.serialization.query;

import com.bradato.sdk.search.query.QueryPlugin;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class QueryPluginConverter extends AbstractQueryConverter {
	public static final String ALIAS = "queryPlugin";

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class clazz) {
		return QueryPlugin.class.equals(clazz);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		QueryPlugin query = (QueryPlugin) source;

		String name = query.getName();
		if (name != null) {
			writer.addAttribute("name", name);
		}
		marshalBoost(query, writer);
		marshalParameters(query, writer, context);
	}

	@Override
	public QueryPlugin unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		String name = reader.getAttribute("name");

		// When the "name" attribute is absent, getAttribute returns null and null is passed to the
		// constructor.
		QueryPlugin query = new QueryPlugin(name);

		unmarshalBoost(query, reader);

		// Parameters are read in one call, since parameters are the only child elements marshal
		// writes.
		unmarshalParameters(query, reader, context);

		return query;
	}
}
