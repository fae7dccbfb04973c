/*
 * Converts a QueryString whose text is stored as the element's value. A null query string is
 * marked with a "null" attribute and no value, so on reading it is kept distinct from a string
 * read back from the text.
 */
package com.bradato.util.serialization.query;

import com.bradato.sdk.search.query.QueryString;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class QueryStringConverter extends AbstractQueryConverter {
	public static final String ALIAS = "query";

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class clazz) {
		return QueryString.class.equals(clazz);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		QueryString query = (QueryString) source;
		String queryString = query.getQueryString();
		if (queryString == null) {
			// The marker must be added before the helpers run and before setValue, because
			// attributes cannot follow child nodes or text.
			writer.addAttribute("null", "true");
		}
		marshalBoost(query, writer);
		marshalParameters(query, writer, context);
		if (queryString != null) {
			writer.setValue(queryString);
		}
	}

	@Override
	public QueryString unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		QueryString query = new QueryString(null);
		// An absent attribute gives false, so an element without the marker is read as holding
		// text.
		boolean isNull = getAttribute(reader, "null", false);

		unmarshalBoost(query, reader);

		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String name = reader.getNodeName();
			if (name.equals("parameter")) {
				unmarshalParameter(query, reader, context);
			}
			reader.moveUp();
		}

		if ( !isNull) {
			// The text is read only after the child loop has returned the reader to this element.
			query.setQueryString(reader.getValue());

		}

		return query;
	}
}
