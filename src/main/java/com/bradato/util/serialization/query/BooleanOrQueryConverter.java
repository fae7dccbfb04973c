/*
 * Converts a BooleanOrQuery to and from XML. It writes the boost attribute and the parameter
 * elements, then every alternative as a direct child element in iteration order, and reads them
 * back in the same shape.
 */
package com.bradato.util.serialization.query;

import com.bradato.sdk.search.query.BooleanOrQuery;
import com.bradato.sdk.search.query.Query;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream converter for BooleanOrQueries.
 *
 */
public class BooleanOrQueryConverter extends AbstractQueryConverter {

    /**
     * The element name for this query in the XML.
     */
    public static final String ALIAS = "booleanOrQuery";
    
    @Override
    public boolean canConvert(Class clazz) {
        return BooleanOrQuery.class.equals(clazz);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        BooleanOrQuery query = (BooleanOrQuery) source;

        marshalBoost(query, writer);
        marshalParameters(query, writer, context);

        // No wrapper is used, so on reading the alternatives are told apart from parameters only
        // by their element names.
        for (Query node : query) {
            marshalNode(node, writer, context, mapper);
        }
    }
    
    @Override
    public BooleanOrQuery unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        BooleanOrQuery query = new BooleanOrQuery();
        // A missing boost attribute leaves the boost as the new query has it.
        unmarshalBoost(query, reader);

        while (reader.hasMoreChildren()) {
            reader.moveDown();
            String subKey = reader.getNodeName();
            // Every child not named parameter becomes an alternative and is added in document
            // order. Two alternatives in XML give a query with two alternatives.
            if (subKey.equals("parameter")) {
                unmarshalParameter(query, reader, context);
            } else {
                Query node = unmarshalNode(query, reader, context, mapper);
                query.add(node);
            }
            reader.moveUp();
        }

        return query;
    }

}
