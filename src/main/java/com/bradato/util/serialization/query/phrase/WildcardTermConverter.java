/*
 * Converts a WildcardTerm to and from a single element in the same shape used for search terms:
 * text, start and end offsets and annotations as attributes, then the inherited parameter data.
 */
package com.bradato.util.serialization.query.phrase;

import com.bradato.sdk.search.query.phrase.WildcardTerm;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * The {@link com.thoughtworks.xstream.converters.Converter} for {@link com.bradato.sdk.search.query.phrase.WildcardTerm}.
 */
public class WildcardTermConverter extends AbstractPhraseConverter {
    @Override
    public boolean canConvert(Class clazz) {
        return WildcardTerm.class.equals(clazz);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        WildcardTerm phrase = (WildcardTerm) source;
        if (phrase.getText() != null) {
            writer.addAttribute("text", phrase.getText());
        }
        // A zero offset is dropped and read back through the fallback 0. For example, startOffset
        // 3 with endOffset 0 produces only a startOffset attribute of 3.
        if (phrase.getStartOffset() != 0) {
            writer.addAttribute("startOffset", Integer.toString(phrase.getStartOffset()));
        }
        if (phrase.getEndOffset() != 0) {
            writer.addAttribute("endOffset", Integer.toString(phrase.getEndOffset()));
        }
        addAnnotations(writer, "annotations", phrase.getAnnotations());
        addParameters(writer, context, phrase);
    }

    @Override
    public WildcardTerm unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        WildcardTerm phrase = new WildcardTerm();
        phrase.setText(reader.getAttribute("text"));
        phrase.setStartOffset(getAttribute(reader, "startOffset", 0));
        phrase.setEndOffset(getAttribute(reader, "endOffset", 0));
        // getAnnotations receives the raw attribute string, or null when the element has no
        // annotations attribute.
        phrase.setAnnotations(getAnnotations(reader.getAttribute("annotations")));
        getParameters(reader, context, phrase);
        return phrase;
    }
}
