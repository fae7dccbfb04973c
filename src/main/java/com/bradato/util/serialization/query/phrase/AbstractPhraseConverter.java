/*
 * Shared helpers for the phrase converters: they encode token annotation bit masks as
 * comma-separated lists, read the boost attribute, and write and read parameter child elements
 * with typed values. Subclasses call addParameters while marshalling and getParameters or
 * getParameter while reading, so every phrase type uses the same boost and parameter layout.
 * Writing skips defaults, a zero annotation mask and the default boost, and reading restores those
 * same defaults when the attribute is missing.
 */
package com.bradato.util.serialization.query.phrase;

import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.token.TokenAnnotation;
import com.bradato.util.serialization.AbstractConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Base converter for Phrase objects.
 * 
 */
public abstract class AbstractPhraseConverter extends AbstractConverter {

    /** 
     * Add token annotations to the given stream.
     * @param writer      The output stream.
     * @param propertyName    The name of the attribute.
     * @param annotations The annotations.
     */
    protected void addAnnotations(HierarchicalStreamWriter writer, String propertyName, long annotations) {
        // A zero mask writes no attribute at all. getAnnotations returns 0 when the attribute is
        // absent, so the round trip holds.
        if(annotations != 0) {
            StringBuilder buffer = new StringBuilder();
            String prefix = "";
            // EnumSet iterates in declaration order, so the enum fixes the output order, not the
            // bits. A mask holding the bits of the first and third constants is written as their
            // string forms joined by one comma, with no leading comma because prefix starts empty.
            for(TokenAnnotation annotation : EnumSet.allOf(TokenAnnotation.class)) {
                if((annotations & annotation.mask()) != 0) {
                    buffer.append(prefix).append(annotation);
                    prefix = ",";
                }
            }
            writer.addAttribute(propertyName, buffer.toString());
        }
    }
    
    /** 
     * @param annotations The text to parse.
     * @return The token annotations.
     */
    protected long getAnnotations(String annotations) {
        long mask = 0;
        if(annotations != null) {
            // Splits at each comma in turn, trimming and upper-casing each token before valueOf,
            // and ORs the masks together; "a, b" yields tokens "A" and "B". A token that names no
            // constant makes valueOf throw IllegalArgumentException. Null text returns 0.
            int pos = annotations.indexOf(',');
            while(pos != -1) {
                mask |= TokenAnnotation.valueOf(annotations.substring(0, pos).trim().toUpperCase()).mask();
                annotations = annotations.substring(pos + 1);
                pos = annotations.indexOf(',');
            }
            // Handles the last token, or the only token when the text has no comma.
            mask |= TokenAnnotation.valueOf(annotations.trim().toUpperCase()).mask();
        }
        return mask;
    }

    /** 
     * Get the boost value to an phrase.
     * @param reader  The input stream.
     * @return The boost value.
     */
    protected int getBoost(HierarchicalStreamReader reader) {
        String boost = reader.getAttribute("boost");
        if(boost != null) {
            // A non-numeric boost throws NumberFormatException rather than falling back to the
            // default.
            return Integer.parseInt(boost);
        } else {
            return Query.DEFAULT_BOOST;
        }
    }
    
    /** 
     * Add any parameters to the phrase.
     * @param writer      The output stream.
     * @param context The marshalling context.
     * @param phrase  The output phrase.
     */
    protected void addParameters(HierarchicalStreamWriter writer, MarshallingContext context, Phrase phrase) {

        int boost = phrase.getBoost();
        // Only a non-default boost is written, and getBoost restores Query.DEFAULT_BOOST when the
        // attribute is absent. The attribute is added before the loop opens any parameter element,
        // because an attribute cannot follow a child element.
        if(boost != Query.DEFAULT_BOOST) {
            writer.addAttribute("boost", Integer.toString(boost));
        }
        
        Iterator<Map.Entry<String, Object>> iter = phrase.parameters();
        while(iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            writer.startNode("parameter");
            writer.addAttribute("name", entry.getKey());
            Object value = entry.getValue();
            // A String value carries no type attribute, which getParameter reads as a plain
            // string. The five boxed types are tagged so they parse back to the same type. Any
            // other non-null value becomes a nested element, named by the mapper and converted by
            // the context. A null value leaves an element holding only the name.
            if(value instanceof String) {
                writer.addAttribute("value", value.toString());
            } else if(value instanceof Integer) {
                writer.addAttribute("type", "int");
                writer.addAttribute("value", value.toString());
            } else if(value instanceof Long) {
                writer.addAttribute("type", "long");
                writer.addAttribute("value", value.toString());
            } else if(value instanceof Double) {
                writer.addAttribute("type", "double");
                writer.addAttribute("value", value.toString());
            } else if(value instanceof Float) {
                writer.addAttribute("type", "float");
                writer.addAttribute("value", value.toString());
            } else if(value instanceof Boolean) {
                writer.addAttribute("type", "boolean");
                writer.addAttribute("value", value.toString());
            } else if(value != null) {
                writer.startNode(mapper.serializedClass(value.getClass()));
                context.convertAnother(value);
                writer.endNode();
            }
            writer.endNode();
        }    
    }

    /** 
     * Unmarshal any parameters.
     * @param reader  The input stream.
     * @param context The unmarshalling context.
     * @param phrase  The output phrase.
     */
    @SuppressWarnings("unchecked")
    protected void getParameters(HierarchicalStreamReader reader, UnmarshallingContext context, Phrase phrase) {
        
        phrase.setBoost(getBoost(reader));
        
        while(reader.hasMoreChildren()) {
            reader.moveDown();
            // Children other than parameter are skipped here, so this suits phrases that have no
            // nested phrase children.
            if("parameter".equals(reader.getNodeName())) {
                getParameter(reader, context, phrase);
            }
            reader.moveUp();
        }
    }
    
    /**
     * Expects the reader to sit on a parameter element. A missing or unrecognised type keeps the
     * value as a string. A value attribute takes precedence over any child element. With neither,
     * nothing is set, so a parameter written from a null value is dropped on reading.
     */
    @SuppressWarnings("unchecked")
    protected void getParameter(HierarchicalStreamReader reader, UnmarshallingContext context, Phrase phrase) {
        
        String nodeName = reader.getAttribute("name");
        String value = reader.getAttribute("value");
        if(value != null) {
            String type = reader.getAttribute("type");
            if(type == null) {
                phrase.setParameter(nodeName, value);
            } else if(type.equals("int")) {
                phrase.setParameter(nodeName, Integer.valueOf(value));
            } else if(type.equals("long")) {
                phrase.setParameter(nodeName, Long.valueOf(value));
            } else if(type.equals("double")) {
                phrase.setParameter(nodeName, Double.valueOf(value));
            } else if(type.equals("float")) {
                phrase.setParameter(nodeName, Float.valueOf(value));
            } else if(type.equals("boolean")) {
                phrase.setParameter(nodeName, Boolean.valueOf(value));
            } else {
                phrase.setParameter(nodeName, value);
            }
        } else if(reader.hasMoreChildren()) {
            reader.moveDown();
            // Maps the nested element's name back to a class for the context to convert, mirroring
            // the serializedClass call in addParameters.
            phrase.setParameter(nodeName, context.convertAnother(null, mapper.realClass(reader.getNodeName())));
            reader.moveUp();
        }
    }
}
