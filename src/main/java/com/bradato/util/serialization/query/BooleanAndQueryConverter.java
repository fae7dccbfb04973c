/*
 * Converts a BooleanAndQuery to and from XML. The boost attribute and the parameter elements are
 * written first, then each operand as its own element in iteration order, with no wrapper around
 * them.
 */
package com.bradato.util.serialization.query;

import com.bradato.sdk.search.query.BooleanAndQuery;
import com.bradato.sdk.search.query.Query;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream converter for BooleanAndQueries.
 *
 */
public class BooleanAndQueryConverter extends AbstractQueryConverter {

    /**
     * The element name for this query in the XML.
     */
    public static final String ALIAS = "booleanAndQuery";
    
    @Override
    public boolean canConvert(Class clazz) {
        return BooleanAndQuery.class.equals(clazz);
    }
    
    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        BooleanAndQuery query = (BooleanAndQuery) source;

        marshalBoost(query, writer);
        marshalParameters(query, writer, context);
        
        // Each operand element's alias is what tells unmarshal which query class to build for it.
        for (Query node : query) {
            marshalNode(node, writer, context, mapper);
        }
    }

    @Override
    public BooleanAndQuery unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        // A missing boost attribute leaves the boost as the new query has it.
        BooleanAndQuery query = new BooleanAndQuery();
        unmarshalBoost(query, reader);

        while (reader.hasMoreChildren()) {
            reader.moveDown();
            String subKey = reader.getNodeName();
            // Any child not named parameter is read as an operand and appended, so the operand
            // order in the XML is kept in the query.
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
