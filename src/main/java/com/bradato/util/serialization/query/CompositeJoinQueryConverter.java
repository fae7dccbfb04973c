/*
 * Converts a CompositeJoinQuery to and from an XStream node tree. marshal writes the join field as
 * an "on" attribute, then boost and parameters, then optional "query" and "from" wrapper elements
 * that each hold one nested query, and finally one "inner" or "outer" element per clause.
 * unmarshal walks the children in document order and dispatches on element name, and
 * unmarshalClause fills each clause element. A nested query is rebuilt from the name of the
 * element inside its wrapper, so whatever element marshalNode writes there must have a name the
 * mapper resolves to a Query class.
 */
package com.bradato.util.serialization.query;

import com.bradato.sdk.search.query.CompositeJoinQuery;
import com.bradato.sdk.search.query.JoinMode;
import com.bradato.sdk.search.query.Query;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class CompositeJoinQueryConverter extends AbstractQueryConverter {
	public static final String ALIAS = "compositeJoinQuery";

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class clazz) {
		// An exact class match, so subclasses of CompositeJoinQuery are not claimed by this
		// converter.
		return CompositeJoinQuery.class.equals(clazz);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		CompositeJoinQuery query = (CompositeJoinQuery) source;

		// Attributes must be written before any startNode call below, because an XStream writer
		// cannot add attributes to an element once it has children.
		addAttribute(writer, "on", query.getField());

		marshalBoost(query, writer);
		marshalParameters(query, writer, context);

		if (query.getQuery() != null) {
			writer.startNode("query");
			marshalNode(query.getQuery(), writer, context, mapper);
			writer.endNode();
		}
		if (query.getFromQuery() != null) {
			writer.startNode("from");
			marshalNode(query.getFromQuery(), writer, context, mapper);
			writer.endNode();
		}

		for (CompositeJoinQuery.Clause clause : query.getClauses()) {

			// Any mode other than INNER is written as "outer", so unmarshal reads it back as
			// OUTER.
			if (clause.getMode() == JoinMode.INNER) {
				writer.startNode("inner");
			}
			else {
				writer.startNode("outer");
			}
			// The clause's foreign key uses the same "on" attribute name as the query's field, but
			// on the clause element rather than the root.
			addAttribute(writer, "on", clause.getForeignKey());
			marshalParameters(clause.parameters(), writer, context);

			if (clause.getQuery() != null) {
				writer.startNode("query");
				marshalNode(clause.getQuery(), writer, context, mapper);
				writer.endNode();
			}

			writer.endNode(); // inner or outer
		}
	}

	@Override
	public CompositeJoinQuery unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		CompositeJoinQuery query = new CompositeJoinQuery();
		// Read before any moveDown, so this is the root element's attribute and not a child's.
		query.setField(reader.getAttribute("on"));

		unmarshalBoost(query, reader);

		// Each branch leaves the reader positioned on the child, so the moveUp at the bottom
		// returns to this element; unknown child names are skipped silently here, whereas
		// unmarshalClause throws on them.
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String name = reader.getNodeName();
			if (name.equals("parameter")) {
				unmarshalParameter(query, reader, context);
			}
			else if (name.equals("query")) {
				// Step into the single wrapped element; its node name picks the Query class
				// through the mapper, and moveUp returns to the wrapper.
				reader.moveDown();
				query.setQuery((Query) context.convertAnother(null, getClass(mapper, reader.getNodeName())));
				reader.moveUp();
			}
			else if (name.equals("from")) {
				reader.moveDown();
				query.setFromQuery((Query) context.convertAnother(null, getClass(mapper, reader.getNodeName())));
				reader.moveUp();
			}
			else if (name.equals("inner")) {
				// The clause is created and registered through addClause with a null second
				// argument, and is then filled in place from the current element.
				unmarshalClause(query.addClause(JoinMode.INNER, null), reader, context);
			}
			else if (name.equals("outer")) {
				unmarshalClause(query.addClause(JoinMode.OUTER, null), reader, context);
			}
			reader.moveUp();
		}

		return query;
	}

	/**
	 * Fills an existing clause from an "inner" or "outer" element: the "on" attribute becomes the
	 * foreign key, and "parameter" and "query" children are read; any other child, for example a
	 * stray "from" inside "inner", throws IllegalArgumentException.
	 */
	private void unmarshalClause(CompositeJoinQuery.Clause clause, HierarchicalStreamReader reader, UnmarshallingContext context) {
		clause.setForeignKey(reader.getAttribute("on"));

		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String name = reader.getNodeName();
			if (name.equals("parameter")) {
				// The name is read before the value, in the order these helpers consume the
				// parameter element.
				String paramName = unmarshalPropertyName(reader);
				Object paramValue = unmarshalPropertyValue(reader, context);
				clause.setParameter(paramName, paramValue);
			}
			else if (name.equals("query")) {
				reader.moveDown();
				clause.setQuery((Query) context.convertAnother(null, getClass(mapper, reader.getNodeName())));
				reader.moveUp();
			}
			else {
				throw new IllegalArgumentException("Unknown child element: " + name);
			}

			reader.moveUp();
		}
	}
}
