/*
 * Converts a FilterQuery holding two nested queries, a main query and a filter. Unlike the
 * wrapper-plus-typed-element layout used elsewhere here, each nested query is written directly
 * into its "query" or "filter" element, and its concrete type is given by a "class" attribute
 * holding the mapper alias. unmarshal reads that attribute to pick the class and ignores children
 * with other names.
 */
package com.bradato.util.serialization.query;

import com.bradato.sdk.search.query.FilterQuery;
import com.bradato.sdk.search.query.Query;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class FilterQueryConverter extends AbstractQueryConverter {
	public static final String ALIAS = "filterQuery";

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class clazz) {
		return FilterQuery.class.equals(clazz);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		FilterQuery query = (FilterQuery) source;

		marshalBoost(query, writer);
		marshalParameters(query, writer, context);

		Query q = query.getQuery();
		if (q != null) {
			writer.startNode("query");
			// The class attribute is added before convertAnother so it precedes any nodes the
			// nested converter writes.
			writer.addAttribute("class", getAlias(q, mapper));
			context.convertAnother(q);
			writer.endNode();
		}

		Query f = query.getFilter();
		if (f != null) {
			writer.startNode("filter");
			writer.addAttribute("class", getAlias(f, mapper));
			context.convertAnother(f);
			writer.endNode();
		}

	}

	@Override
	public FilterQuery unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		FilterQuery query = new FilterQuery();

		unmarshalBoost(query, reader);

		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String name = reader.getNodeName();
			if (name.equals("parameter")) {
				unmarshalParameter(query, reader, context);
			}
			else if (name.equals("query")) {
				// The reader is already on the "query" element, so getAttribute reads this child's
				// "class" attribute and convertAnother reads the nested query's content from the
				// same element.
				query.setQuery((Query) context.convertAnother(null, getClass(mapper, reader.getAttribute("class"))));
			}
			else if (name.equals("filter")) {
				query.setFilter((Query) context.convertAnother(null, getClass(mapper, reader.getAttribute("class"))));
			}
			reader.moveUp();
		}

		return query;
	}
}
