/*
 * Converts a SavedFilter identified by a content pointer URI and a UUID, each written as an
 * attribute and passed back to the SavedFilter constructor on reading. Boost and parameters
 * follow, and unmarshal skips any child other than "parameter".
 */
package com.bradato.util.serialization.query;

import com.bradato.sdk.search.query.SavedFilter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class SavedFilterConverter extends AbstractQueryConverter {
	public static final String ALIAS = "savedFilter";

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class clazz) {
		return SavedFilter.class.equals(clazz);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		SavedFilter query = (SavedFilter) source;

		String uri = query.getContentPointerUri();
		String uuid = query.getUUID();
		// length() is called on both values, so getContentPointerUri and getUUID must not return
		// null here; a zero-length value is left out, and on reading it arrives as null.
		if (uri.length() != 0) {
			writer.addAttribute("uri", uri);
		}
		if (uuid.length() != 0) {
			writer.addAttribute("uuid", uuid);
		}
		marshalBoost(query, writer);
		marshalParameters(query, writer, context);
	}

	@Override
	public SavedFilter unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		String uri = reader.getAttribute("uri");
		String uuid = reader.getAttribute("uuid");

		SavedFilter query = new SavedFilter(uri, uuid);

		unmarshalBoost(query, reader);

		// Only "parameter" children are used; any other child is stepped into and out of without
		// effect.
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String name = reader.getNodeName();
			if (name.equals("parameter")) {
				unmarshalParameter(query, reader, context);
			}
			reader.moveUp();
		}

		return query;
	}
}
