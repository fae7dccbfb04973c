/*
 * Converts a SubQuery to and from XML. marshal writes the boost and parameters through inherited
 * helpers and then the wrapped query as a nested node. unmarshal reverses this and treats every
 * child other than parameter as the wrapped query.
 */
package com.bradato.util.serialization.query;

import com.bradato.sdk.search.query.SubQuery;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Converter for {@link SubQuery}.
 * 
 */
public class SubQueryConverter extends AbstractQueryConverter {

    /** The XML <code>subQuery</code> element name. */
    public static final String ALIAS = "subQuery";

    @Override public boolean canConvert(Class clazz) {
        return SubQuery.class.equals(clazz);
    }

    @Override public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        SubQuery query = (SubQuery) source;
        
        marshalBoost(query, writer);
        marshalParameters(query, writer, context);
        
        marshalNode(query.getQuery(), writer, context, mapper);
    }

    @Override
    public SubQuery unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        SubQuery query = new SubQuery();
        
        unmarshalBoost(query, reader);
        
        while(reader.hasMoreChildren()) {
            reader.moveDown();
            String name = reader.getNodeName();
            if("parameter".equals(name)) {
                unmarshalParameter(query, reader, context);
            } else {
                // No element name is checked here, so any non-parameter child is handed to the
                // inherited unmarshalNode and its result passed to setQuery. Each such child makes
                // one more setQuery call.
                query.setQuery(unmarshalNode(query, reader, context, mapper));
            }
            // Pairs with the moveDown above so the loop resumes at the SubQuery's own level for
            // the next child.
            reader.moveUp();
        }
        
        return query;
    }
}
