/*
 * Converts a PhraseQuery: an optional "field" attribute, boost and parameters, then the Phrase
 * inside a fixed "phrase" wrapper holding an element named by the phrase's mapper alias. unmarshal
 * steps into that wrapper and resolves the class from the inner element's name; unlike
 * FacetQueryConverter, it skips unknown children silently instead of throwing.
 */
package com.bradato.util.serialization.query;

import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.phrase.Phrase;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class PhraseQueryConverter extends AbstractQueryConverter {
	public static final String ALIAS = "phrase";

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class clazz) {
		return PhraseQuery.class.equals(clazz);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		PhraseQuery query = (PhraseQuery)source;

		if (query.getField() != null) {
			writer.addAttribute("field", query.getField());
		}
		marshalBoost(query, writer);
		marshalParameters(query, writer, context);

		Phrase phrase = query.getPhrase();
		if (phrase != null) {
			writer.startNode("phrase");
			// The inner element's name carries the concrete Phrase type, which the reader resolves
			// to a class through the mapper.
			writer.startNode(getAlias(phrase, mapper));
			context.convertAnother(phrase);
			writer.endNode();
			writer.endNode();
		}
	}

	@Override
	public PhraseQuery unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		PhraseQuery query = new PhraseQuery();
		query.setField(reader.getAttribute("field"));
		unmarshalBoost(query, reader);

		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String name = reader.getNodeName();
			if (name.equals("parameter")) {
				unmarshalParameter(query, reader, context);
			}
			else if (name.equals("phrase")) {
				reader.moveDown();
				// The query is passed as the parent; the inner moveUp returns to the "phrase"
				// wrapper, and the loop's moveUp then returns to the root.
				query.setPhrase((Phrase) context.convertAnother(query, getClass(reader, mapper)));
				reader.moveUp();
			}
			reader.moveUp();
		}

		return query;
	}
}
