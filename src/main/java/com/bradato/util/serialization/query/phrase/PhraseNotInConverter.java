/*
 * Converts a PhraseNotIn to and from XML in the same layout as PhraseNot: boost and parameters
 * first, then an include wrapper and an exclude wrapper, each holding one phrase element named by
 * its alias. Reading picks out the wrappers by name, in any order, and fills the matching side of
 * a new PhraseNotIn.
 */
package com.bradato.util.serialization.query.phrase;

import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.query.phrase.PhraseNotIn;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Converter for {@link PhraseNotIn}.
 * 
 */
public class PhraseNotInConverter extends AbstractPhraseConverter {

    @Override
    public boolean canConvert(Class clazz) {
        return PhraseNotIn.class.equals(clazz);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        PhraseNotIn phrase = (PhraseNotIn) source;        
        
        addParameters(writer, context, phrase);
        
        Phrase includePhrase = phrase.getIncludePhrase();
        // A wrapper is opened only for a non-null phrase. It needs two endNode calls, one for the
        // phrase element and one for the wrapper.
        if(includePhrase != null) {
            writer.startNode("include");
            writer.startNode(getAlias(includePhrase, mapper));
            context.convertAnother(includePhrase);
            writer.endNode();
            writer.endNode();
        }
        
        Phrase excludePhrase = phrase.getExcludePhrase();
        if(excludePhrase != null) {
            writer.startNode("exclude");
            writer.startNode(getAlias(excludePhrase, mapper));
            context.convertAnother(excludePhrase);
            writer.endNode();
            writer.endNode();
        }
    }

    @Override
    public PhraseNotIn unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        PhraseNotIn phrase = new PhraseNotIn();
                        
        phrase.setBoost(getBoost(reader));
        
        while(reader.hasMoreChildren()) {
            reader.moveDown();            
            if("parameter".equals(reader.getNodeName())) {
                getParameter(reader, context, phrase);
            } else if("include".equals(reader.getNodeName())) {
                // A wrapper with no child sets nothing. Otherwise the first child is converted,
                // using the class its element name maps to.
                if(reader.hasMoreChildren()) {
                    reader.moveDown();
                    phrase.setIncludePhrase((Phrase) context.convertAnother(phrase, getClass(reader, mapper)));
                    reader.moveUp();
                }
            } else if("exclude".equals(reader.getNodeName())) {
                if(reader.hasMoreChildren()) {
                    reader.moveDown();
                    phrase.setExcludePhrase((Phrase) context.convertAnother(phrase, getClass(reader, mapper)));
                    reader.moveUp();
                }
            }
            // Other child names fall through silently. This moveUp returns the reader to the
            // PhraseNotIn level for the next child.
            reader.moveUp();
        }
        
        return phrase;
    }
}
