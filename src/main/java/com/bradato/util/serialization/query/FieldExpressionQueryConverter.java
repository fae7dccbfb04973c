/*
 * Converts a FieldExpressionQuery: boost and parameters, then the FieldExpression written directly
 * into a "field" element, with no type-named element between them. unmarshal accepts only "field"
 * and "parameter" children and throws IllegalArgumentException on any other name.
 */
package com.bradato.util.serialization.query;

import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.query.FieldExpressionQuery;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class FieldExpressionQueryConverter extends AbstractQueryConverter {
	public static final String ALIAS = "fieldExpressionQuery";

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class clazz) {
		return FieldExpressionQuery.class.equals(clazz);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		FieldExpressionQuery query = (FieldExpressionQuery) source;

		marshalBoost(query, writer);
		marshalParameters(query, writer, context);

		FieldExpression field = query.getField();
		if (field != null) {
			writer.startNode("field");
			// The expression's content goes straight into the "field" element; no concrete type
			// name is recorded, and the reader always requests FieldExpression.class.
			context.convertAnother(field);
			writer.endNode();
		}
	}

	@Override
	public FieldExpressionQuery unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		FieldExpressionQuery query = new FieldExpressionQuery();

		unmarshalBoost(query, reader);

		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String name = reader.getNodeName();
			if (name.equals("field")) {
				// No moveDown is needed, because the "field" element itself is the
				// FieldExpression's node.
				query.setField((FieldExpression) context.convertAnother(null, FieldExpression.class));
			}
			else if (name.equals("parameter")) {
				unmarshalParameter(query, reader, context);
			}
			else {
				throw new IllegalArgumentException("FieldExpressionQuery: unknown element " + name);
			}
			reader.moveUp();
		}

		return query;
	}
}
