/*
 * Converts a FuzzyTerm to and from XML attributes (text, similarity, prefix length, offsets and
 * annotations), followed by the shared boost and parameters. marshal writes each numeric attribute
 * only when it differs from a fixed value. unmarshal passes those same values to getAttribute, so
 * omitted attributes read back unchanged.
 */
package com.bradato.util.serialization.query.phrase;

import com.bradato.sdk.search.query.phrase.FuzzyTerm;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Converter for {@link FuzzyTerm}.
 * 
 */
public class FuzzyTermConverter extends AbstractPhraseConverter {

    @Override
    public boolean canConvert(Class clazz) {
        return FuzzyTerm.class.equals(clazz);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        FuzzyTerm phrase = (FuzzyTerm) source;
        
        if(phrase.getText() != null) {
            writer.addAttribute("text", phrase.getText());
        }
        // marshal omits a similarity of 50, and unmarshal passes the same 50 to getAttribute, so
        // the two must change together.
        if(phrase.getSimilarity() != 50) {
            writer.addAttribute("similarity", Integer.toString(phrase.getSimilarity()));
        }
        // The prefix length and both offsets are omitted at 0, matching the 0 passed for each in
        // unmarshal.
        if(phrase.getPrefixLength() != 0) {
            writer.addAttribute("prefixLength", Integer.toString(phrase.getPrefixLength()));
        }
        if(phrase.getStartOffset() != 0) {
            writer.addAttribute("startOffset", Integer.toString(phrase.getStartOffset()));
        }
        if(phrase.getEndOffset() != 0) {
            writer.addAttribute("endOffset", Integer.toString(phrase.getEndOffset()));
        }
        // All attributes are written before addParameters, which may open parameter child
        // elements.
        addAnnotations(writer, "annotations", phrase.getAnnotations());
        
        addParameters(writer, context, phrase);
    }

    @Override
    public FuzzyTerm unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        FuzzyTerm phrase = new FuzzyTerm();
        
        // A missing text attribute gives null, which matches a null text that marshal skipped.
        phrase.setText(reader.getAttribute("text"));
        phrase.setSimilarity(getAttribute(reader, "similarity", 50));
        phrase.setPrefixLength(getAttribute(reader, "prefixLength", 0));
        phrase.setStartOffset(getAttribute(reader, "startOffset", 0));
        phrase.setEndOffset(getAttribute(reader, "endOffset", 0));
        phrase.setAnnotations(getAnnotations(reader.getAttribute("annotations")));
        
        getParameters(reader, context, phrase);
        
        return phrase;
    }
}
