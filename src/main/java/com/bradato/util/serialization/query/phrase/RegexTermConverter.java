/*
 * Converts a RegexTerm to and from XML attributes for the text, offsets and annotations, followed
 * by the shared boost and parameters. Zero offsets and an empty annotation mask are omitted when
 * writing.
 */
package com.bradato.util.serialization.query.phrase;

import com.bradato.sdk.search.query.phrase.RegexTerm;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Converter for {@link RegexTerm}.
 * 
 */
public class RegexTermConverter extends AbstractPhraseConverter {

    @Override
    public boolean canConvert(Class clazz) {
        return RegexTerm.class.equals(clazz);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        RegexTerm phrase = (RegexTerm) source;
        
        if(phrase.getText() != null) {
            writer.addAttribute("text", phrase.getText());
        }
        // Offsets of 0 are left out, and unmarshal passes the same 0 to getAttribute, so both
        // places must change together.
        if(phrase.getStartOffset() != 0) {
            writer.addAttribute("startOffset", Integer.toString(phrase.getStartOffset()));
        }
        if(phrase.getEndOffset() != 0) {
            writer.addAttribute("endOffset", Integer.toString(phrase.getEndOffset()));
        }
        // Annotations are written as a comma-separated list of constant string forms, which
        // getAnnotations parses back into the mask.
        addAnnotations(writer, "annotations", phrase.getAnnotations());
        
        addParameters(writer, context, phrase);
    }

    @Override
    public RegexTerm unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        RegexTerm phrase = new RegexTerm();
        
        phrase.setText(reader.getAttribute("text"));
        phrase.setStartOffset(getAttribute(reader, "startOffset", 0));
        phrase.setEndOffset(getAttribute(reader, "endOffset", 0));
        phrase.setAnnotations(getAnnotations(reader.getAttribute("annotations")));
        
        // A RegexTerm has no phrase children, so getParameters can walk every child, reading
        // parameter elements and skipping any other.
        getParameters(reader, context, phrase);
        
        return phrase;
    }
}
