/*
 * Converts a ShapeQuery to and from XML with XStream. marshal writes an optional field attribute,
 * then the boost and parameters through inherited helpers, then the shape inside a shape element.
 * unmarshal reads the same layout back into a new ShapeQuery. The shape sits two levels deep: the
 * shape element holds one element named for the concrete shape class, so reading steps down twice.
 */
package com.bradato.util.serialization.query;

import com.bradato.sdk.geo.Shape;
import com.bradato.sdk.search.query.ShapeQuery;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Converter for {@link ShapeQuery}.
 * 
 */
public class ShapeQueryConverter extends AbstractQueryConverter {

    /** The XML <code>shapeQuery</code> element name. */
    public static final String ALIAS = "shapeQuery";

    @Override
    public boolean canConvert(Class clazz) {
        return ShapeQuery.class.equals(clazz);
    }

    @Override public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        ShapeQuery query = (ShapeQuery) source;
        
        // A null field writes no attribute. Reading a missing attribute passes null to setField,
        // so a null field survives a round trip.
        if(query.getField() != null) {
            writer.addAttribute("field", query.getField());
        }
        
        marshalBoost(query, writer);
        marshalParameters(query, writer, context);
        
        Shape shape = query.getShape();
        if(shape != null) {
            // The shape element is opened only after the field attribute is written, because an
            // XStream writer takes attributes only before the element's first child.
            writer.startNode("shape");
            marshalNode(shape, writer, context, mapper);
            writer.endNode();
        }
    }

    @Override
    public ShapeQuery unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        ShapeQuery query = new ShapeQuery();
        
        query.setField(reader.getAttribute("field"));
        
        unmarshalBoost(query, reader);
        
        while(reader.hasMoreChildren()) {
            reader.moveDown();
            String name = reader.getNodeName();
            if (name.equals("shape")) {
                // Steps from the shape wrapper into its child, whose element name is resolved to
                // the Shape class the context converts.
                reader.moveDown();
                query.setShape((Shape) context.convertAnother(null, getClass(mapper, reader.getNodeName())));
                reader.moveUp();
            } else if("parameter".equals(name)) {
                unmarshalParameter(query, reader, context);
            } else {
                // Any child other than shape or parameter aborts the whole read with
                // IllegalArgumentException.
                throw new IllegalArgumentException("ShapeQuery: unknown element " + name);
            }
            reader.moveUp();
        }
        
        return query;
    }
}
