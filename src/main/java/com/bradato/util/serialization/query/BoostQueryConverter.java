/*
 * Converts a BoostQuery to and from XML. The main query and the boosting query each sit in a
 * one-element wrapper named query or boost, and the score functions are listed as field elements
 * under scoreFunctions. The integer boost attribute written by marshalBoost is separate from the
 * boost child element, which holds a whole query.
 */
package com.bradato.util.serialization.query;

import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.query.BoostQuery;
import com.bradato.sdk.search.query.Query;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * XStream converter for BoostQueries.
 *
 */
public class BoostQueryConverter extends AbstractQueryConverter {

    /**
     * The element name for this query in the XML.
     */
    public static final String ALIAS = "boostQuery";
    
    @Override
    public boolean canConvert(Class clazz) {
        return BoostQuery.class.equals(clazz);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        BoostQuery boostQuery = (BoostQuery)source;

        marshalBoost(boostQuery, writer);
        marshalParameters(boostQuery, writer, context);
        
        Query query = boostQuery.getQuery();
        if (query != null) {
            writer.startNode("query");
            marshalNode(query, writer, context, mapper);
            writer.endNode();
        }

        query = boostQuery.getBoostQuery();
        if (query != null) {
            writer.startNode("boost");
            marshalNode(query, writer, context, mapper);
            writer.endNode();
        }

        // The array is used directly, so getScoreFunctions must not return null. An empty array
        // writes no scoreFunctions element.
        FieldExpression[] functions = boostQuery.getScoreFunctions();
        if (functions.length > 0) {
            writer.startNode("scoreFunctions");
            for (FieldExpression function : functions) {
                writer.startNode("field");
                // A null entry still gets an empty field element, so the number of field elements
                // matches the array length.
                if (function != null) {
                    context.convertAnother(function);
                }
                writer.endNode();
            }
            writer.endNode();
        }
    }

    @Override
    public BoostQuery unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        BoostQuery query = new BoostQuery();
        unmarshalBoost(query, reader);

        while (reader.hasMoreChildren()) {
            reader.moveDown();
            String subKey = reader.getNodeName();
            
            if (subKey.equals("parameter")) {
                unmarshalParameter(query, reader, context);
            } else if(subKey.equals("query")) {
                reader.moveDown();
                // moveDown enters the single query element inside the wrapper. The matching moveUp
                // returns to the wrapper before the outer moveUp leaves it.
                Query node = unmarshalNode(query, reader, context, mapper);
                query.setQuery(node);
                reader.moveUp();
            } else if(subKey.equals("boost")) {
                reader.moveDown();
                Query boost = unmarshalNode(query, reader, context, mapper);
                query.setBoostQuery(boost);
                reader.moveUp();
            } else if (subKey.equals("scoreFunctions")) {
                List<FieldExpression> functions = new ArrayList<FieldExpression>();
                // Every child here is converted as a FieldExpression in document order, whatever
                // its element name. The functions are set only when a scoreFunctions element is
                // present.
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    FieldExpression function = (FieldExpression) context.convertAnother(query, FieldExpression.class);
                    functions.add(function);
                    reader.moveUp();
                }
                query.setScoreFunctions(functions);
            }
            
            // Children with unknown names are skipped.
            reader.moveUp();
        }
        return query;
    }

}
