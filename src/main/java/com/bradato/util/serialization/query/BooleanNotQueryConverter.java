/*
 * Converts a BooleanNotQuery to and from XML: the boost as an attribute, the parameters as
 * parameter elements, then the negated query as a single child element with no wrapper around it.
 */
package com.bradato.util.serialization.query;

import com.bradato.sdk.search.query.BooleanNotQuery;
import com.bradato.sdk.search.query.Query;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream converter for BooleanNotQueries.
 *
 */
public class BooleanNotQueryConverter extends AbstractQueryConverter {

    /**
     * The element name for this query in the XML.
     */
    public static final String ALIAS = "booleanNotQuery";
    
    @Override
    public boolean canConvert(Class clazz) {
        return BooleanNotQuery.class.equals(clazz);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        BooleanNotQuery query = (BooleanNotQuery) source;

        // The boost attribute has to be written before any child element is started.
        marshalBoost(query, writer);
        marshalParameters(query, writer, context);

        // Only child of this node.
        marshalNode(query.getQuery(), writer, context, mapper);
    }


    @Override
    public BooleanNotQuery unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        BooleanNotQuery query = new BooleanNotQuery();
        unmarshalBoost(query, reader);

        // With no children, the query is returned with only the boost applied.
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            String subKey = reader.getNodeName();
            // Every child not named parameter is taken as the negated query. If several appear,
            // each setQuery replaces the one before, so only the last is kept.
            if (subKey.equals("parameter")) {
                unmarshalParameter(query, reader, context);
            } else {
                Query node = unmarshalNode(query, reader, context, mapper);
                query.setQuery(node);
            }
            reader.moveUp();
        }
        return query;
    }

}
