/*
 * Converts a JoinQuery: boost and parameters, the main query as an unwrapped child, then one
 * element per JoinClause, named after its mode. Each clause element carries optional primaryKey
 * and foreignKey attributes, its own parameters, an optional joinConstraint and order, and the
 * clause's query. unmarshal dispatches on element name, and unmarshalJoinClause rebuilds each
 * clause; in both, any unrecognised child is taken to be a query, so a query element named
 * "parameter", "inner" or "outer" would be misread.
 */
package com.bradato.util.serialization.query;

import com.bradato.sdk.search.Sort;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.query.JoinClause;
import com.bradato.sdk.search.query.JoinMode;
import com.bradato.sdk.search.query.JoinQuery;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Locale;

public class JoinQueryConverter extends AbstractQueryConverter {
	public static final String ALIAS = "joinQuery";

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class clazz) {
		return JoinQuery.class.equals(clazz);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		JoinQuery query = (JoinQuery) source;

		marshalBoost(query, writer);
		marshalParameters(query, writer, context);

		// The main query has no wrapper; unmarshal identifies it only as a child that is not
		// "parameter", "inner" or "outer".
		marshalNode(query.getQuery(), writer, context, mapper);

		for (JoinClause clause : query.getClauses()) {
			FieldExpression constraint = clause.getJoinConstraint();
			Sort order = clause.getOrder();

			// The mode name is lowercased to form the element name, so INNER gives "inner";
			// Locale.ENGLISH keeps this independent of the default locale, for example avoiding
			// the Turkish dotless i. Only "inner" and "outer" are recognised on reading.
			writer.startNode(clause.getMode().toString().toLowerCase(Locale.ENGLISH));

			if (clause.getPrimaryKey() != null) {
				writer.addAttribute("primaryKey", clause.getPrimaryKey());
			}
			if (clause.getForeignKey() != null) {
				writer.addAttribute("foreignKey", clause.getForeignKey());
			}

			// Clause parameters are written inside the clause element and are read back by
			// unmarshalJoinClause, not by the query-level loop.
			marshalParameters(clause.parameters(), writer, context);

			if (constraint != null) {
				writer.startNode("joinConstraint");
				// The constraint is written directly into "joinConstraint" and read back as
				// FieldExpression.class, so no concrete type name is recorded.
				context.convertAnother(constraint);
				writer.endNode();
			}
			if (order != null) {
				writer.startNode("order");
				context.convertAnother(order);
				writer.endNode();
			}

			// The clause's query comes last, without a wrapper; unmarshalJoinClause treats any
			// unrecognised child as this query.
			marshalNode(clause.getQuery(), writer, context, mapper);

			writer.endNode(); // inner or outer
		}

	}

	@Override
	public JoinQuery unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		JoinQuery query = new JoinQuery();

		unmarshalBoost(query, reader);

		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String name = reader.getNodeName();
			if (name.equals("parameter")) {
				unmarshalParameter(query, reader, context);
			}
			else if (name.equals("inner")) {
				query.add(unmarshalJoinClause(JoinMode.INNER, reader, context));
			}
			else if (name.equals("outer")) {
				query.add(unmarshalJoinClause(JoinMode.OUTER, reader, context));
			}
			else {
				// A null parent is passed; if several such children appear, the last one replaces
				// the earlier ones.
				query.setQuery(unmarshalNode(null, reader, context, mapper));
			}
			reader.moveUp();
		}

		return query;
	}

	/**
	 * Builds a fresh clause whose mode comes from the element name; absent key attributes are set
	 * as null.
	 */
	private JoinClause unmarshalJoinClause(JoinMode mode, HierarchicalStreamReader reader, UnmarshallingContext context) {
		JoinClause clause = new JoinClause();

		clause.setMode(mode);

		clause.setPrimaryKey(reader.getAttribute("primaryKey"));
		clause.setForeignKey(reader.getAttribute("foreignKey"));

		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String name = reader.getNodeName();
			if (name.equals("parameter")) {
				unmarshalParameter(clause, reader, context);
			}
			else if (name.equals("joinConstraint")) {
				clause.setJoinConstraint((FieldExpression) context
						.convertAnother(null, FieldExpression.class));
			}
			else if (name.equals("order")) {
				clause.setOrder((Sort) context.convertAnother(null, Sort.class));
			}
			else {
				// Any other child is taken as the clause query, and a later one overwrites an
				// earlier one.
				clause.setQuery(unmarshalNode(null, reader, context, mapper));
			}

			reader.moveUp();
		}

		return clause;
	}
}
