/*
 * Converts a PhraseOr to and from XML as the shared boost and parameters, followed by one element
 * per term, each named by that term's alias. unmarshal adds a term for every child that is not a
 * parameter, in document order, so alternatives keep their order.
 */
package com.bradato.util.serialization.query.phrase;

import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.query.phrase.PhraseOr;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.List;

/**
 * Converter for {@link PhraseOr}.
 * 
 */
@SuppressWarnings("unchecked")
public class PhraseOrConverter extends AbstractPhraseConverter {

    @Override
    public boolean canConvert(Class clazz) {
        return PhraseOr.class.equals(clazz);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        PhraseOr phrase = (PhraseOr) source;        
        
        addParameters(writer, context, phrase);
        
        List<Phrase> terms = phrase.getTerms();
        // A null term list writes no term elements, and reading such XML makes no addTerm calls.
        if(terms != null) {
            for(Phrase term : terms) {
                writer.startNode(getAlias(term, mapper));
                context.convertAnother(term);
                writer.endNode();
            }
        }
    }

    @Override
    public PhraseOr unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        PhraseOr phrase = new PhraseOr();
                        
        phrase.setBoost(getBoost(reader));
        
        while(reader.hasMoreChildren()) {
            reader.moveDown();            
            if("parameter".equals(reader.getNodeName())) {
                getParameter(reader, context, phrase);
            } else {
                // The child's element name picks the Phrase class, so alternatives of different
                // phrase types can be mixed in one PhraseOr.
                phrase.addTerm((Phrase) context.convertAnother(phrase, getClass(reader, mapper)));                
            }
            reader.moveUp();
        }
        
        return phrase;
    }
}
