/*
 * Converts an AnchorFilter, which wraps one nested phrase under a mode, to and from XML. marshal
 * writes the mode attribute, then the boost and parameters through addParameters, then the nested
 * phrase as an element named by its alias. unmarshal reads the mode and boost and treats every
 * non-parameter child as the nested phrase.
 */
package com.bradato.util.serialization.query.phrase;

import com.bradato.sdk.search.query.phrase.AnchorFilter;
import com.bradato.sdk.search.query.phrase.Phrase;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Converter for {@link AnchorFilter}.
 * 
 */
public class AnchorFilterConverter extends AbstractPhraseConverter {

    @Override
    public boolean canConvert(Class clazz) {
        return AnchorFilter.class.equals(clazz);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        AnchorFilter phrase = (AnchorFilter) source;
        
        // The mode is written before addParameters because that call may open parameter child
        // elements, after which no attribute can be added.
        writer.addAttribute("mode", phrase.getMode().toString());
        
        addParameters(writer, context, phrase);
        
        Phrase nestedPhrase = phrase.getPhrase();
        if(nestedPhrase != null) {
            writer.startNode(getAlias(nestedPhrase, mapper));
            context.convertAnother(nestedPhrase);
            writer.endNode();
        }
    }

    @Override
    public AnchorFilter unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        AnchorFilter phrase = new AnchorFilter();
        
        String mode = reader.getAttribute("mode");
        if(mode != null) {
            // Upper-casing before valueOf lets any letter case match. An unknown name throws
            // IllegalArgumentException, and a missing attribute makes no setMode call.
            phrase.setMode(AnchorFilter.AnchorMode.valueOf(mode.toUpperCase()));
        }
        
        phrase.setBoost(getBoost(reader));
        
        while(reader.hasMoreChildren()) {
            reader.moveDown();            
            if("parameter".equals(reader.getNodeName())) {
                getParameter(reader, context, phrase);
            } else {
                // The child's element name, not its position, selects the Phrase class to convert.
                phrase.setPhrase((Phrase) context.convertAnother(phrase, getClass(reader, mapper)));                
            }
            reader.moveUp();
        }
        
        return phrase;
    }
}
