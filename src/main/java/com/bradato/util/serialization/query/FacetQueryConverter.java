/*
 * Converts a FacetQuery to and from XStream. The field goes in an optional "field" attribute,
 * followed by boost and parameters, and the PhraseTerm is nested two levels deep, inside a fixed
 * "term" wrapper and then an element named by its mapper alias. unmarshal reverses this by
 * stepping into the wrapper and resolving the class from the inner element's name, and throws
 * IllegalArgumentException for any child other than "term" or "parameter".
 */
package com.bradato.util.serialization.query;

import com.bradato.sdk.search.query.FacetQuery;
import com.bradato.sdk.search.query.phrase.PhraseTerm;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class FacetQueryConverter extends AbstractQueryConverter {
	public static final String ALIAS = "facetQuery";

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class clazz) {
		return FacetQuery.class.equals(clazz);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		FacetQuery query = (FacetQuery) source;

		if (query.getField() != null) {
			// With no field the attribute is absent, so on reading getAttribute returns null and
			// the field is set back to null.
			writer.addAttribute("field", query.getField());
		}

		marshalBoost(query, writer);
		marshalParameters(query, writer, context);

		PhraseTerm phrase = query.getTerm();
		if (phrase != null) {
			writer.startNode("term");
			// The wrapper name is fixed, and the inner element's name carries the concrete
			// PhraseTerm type the reader needs to pick a class.
			writer.startNode(getAlias(phrase, mapper));
			context.convertAnother(phrase);
			writer.endNode();
			writer.endNode();
		}

	}

	@Override
	public FacetQuery unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		FacetQuery query = new FacetQuery();

		query.setField(reader.getAttribute("field"));

		unmarshalBoost(query, reader);

		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String name = reader.getNodeName();
			if (name.equals("term")) {
				reader.moveDown();
				// The reader has already moved into the typed element; the query is passed as the
				// parent object, and the moveUp that follows returns to the "term" wrapper before
				// the loop's own moveUp.
				query.setTerm((PhraseTerm) context.convertAnother(query, getClass(reader, mapper)));
				reader.moveUp();
			}
			else if (name.equals("parameter")) {
				unmarshalParameter(query, reader, context);
			}
			else {
				throw new IllegalArgumentException("FacetQuery: unknown element " + name);
			}
			reader.moveUp();
		}

		return query;
	}
}
