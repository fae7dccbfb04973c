/*
 * Converts a PhraseNear to and from XML: ordered, distance and minimum attributes, then the shared
 * boost and parameters, then one child element per term in list order. unmarshal calls addTerm for
 * each non-parameter child in document order, so term order survives a round trip.
 */
package com.bradato.util.serialization.query.phrase;

import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.query.phrase.PhraseNear;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.List;

/**
 * Converter for {@link PhraseNear}.
 * 
 */
@SuppressWarnings("unchecked")
public class PhraseNearConverter extends AbstractPhraseConverter {

    @Override
    public boolean canConvert(Class clazz) {
        return PhraseNear.class.equals(clazz);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        PhraseNear phrase = (PhraseNear) source;        
        
        // Only true is written. On reading, a missing attribute or any other value sets ordered to
        // false.
        if(phrase.isOrdered()) {
            writer.addAttribute("ordered", "true");
        }
        
        // Distance is written even when it is zero, unlike minimum, which is omitted at zero.
        writer.addAttribute("distance", Integer.toString(phrase.getDistance()));
        
        if(phrase.getMinimum() != 0) {
            writer.addAttribute("minimum", Integer.toString(phrase.getMinimum()));
        }
        
        addParameters(writer, context, phrase);
        
        List<Phrase> terms = phrase.getTerms();
        if(terms != null) {
            for(Phrase term : terms) {
                writer.startNode(getAlias(term, mapper));
                context.convertAnother(term);
                writer.endNode();
            }
        }
    }

    @Override
    public PhraseNear unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        PhraseNear phrase = new PhraseNear();        
        
        // Compares ignoring case, so "TRUE" also sets ordered.
        if("true".equalsIgnoreCase(reader.getAttribute("ordered"))) {
            phrase.setOrdered(true);
        } else {
            phrase.setOrdered(false);
        }
        
        String allowedDistance = reader.getAttribute("distance");
        // A missing distance or minimum makes no setter call. Non-numeric text throws
        // NumberFormatException.
        if(allowedDistance != null) {
            phrase.setDistance(Integer.parseInt(allowedDistance));
        }
        
        String minimum = reader.getAttribute("minimum");
        if(minimum != null) {
            phrase.setMinimum(Integer.parseInt(minimum));
        }
                
        phrase.setBoost(getBoost(reader));
        
        while(reader.hasMoreChildren()) {
            reader.moveDown();            
            if("parameter".equals(reader.getNodeName())) {
                getParameter(reader, context, phrase);
            } else {
                // Each child's element name selects the Phrase class to convert, so terms of
                // different phrase types can be mixed.
                phrase.addTerm((Phrase) context.convertAnother(phrase, getClass(reader, mapper)));                
            }
            reader.moveUp();
        }
        
        return phrase;
    }
}
