/*
 * Converts a SearchTerm, a leaf phrase, to and from one element whose attributes hold its text,
 * character offsets and annotations, followed by the inherited parameter data. Default values are
 * left out on writing and supplied again on reading.
 */
package com.bradato.util.serialization.query.phrase;

import com.bradato.sdk.search.query.phrase.SearchTerm;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * The {@link com.thoughtworks.xstream.converters.Converter} for {@link com.bradato.sdk.search.query.phrase.SearchTerm}.
 */
public class SearchTermConverter extends AbstractPhraseConverter {
    @Override
    public boolean canConvert(Class clazz) {
        return SearchTerm.class.equals(clazz);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        SearchTerm phrase = (SearchTerm) source;
        if (phrase.getText() != null) {
            writer.addAttribute("text", phrase.getText());
        }
        // Offsets of 0 are omitted and unmarshal passes 0 as the fallback. A term spanning offsets
        // 0 to 5 is therefore written with only endOffset set to 5 and still reads back as 0 to 5.
        if (phrase.getStartOffset() != 0) {
            writer.addAttribute("startOffset", Integer.toString(phrase.getStartOffset()));
        }
        if (phrase.getEndOffset() != 0) {
            writer.addAttribute("endOffset", Integer.toString(phrase.getEndOffset()));
        }
        // All annotations share a single attribute, which getAnnotations parses back from the same
        // name.
        addAnnotations(writer, "annotations", phrase.getAnnotations());
        addParameters(writer, context, phrase);
    }

    @Override
    public SearchTerm unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        SearchTerm phrase = new SearchTerm();
        phrase.setText(reader.getAttribute("text"));
        phrase.setStartOffset(getAttribute(reader, "startOffset", 0));
        phrase.setEndOffset(getAttribute(reader, "endOffset", 0));
        phrase.setAnnotations(getAnnotations(reader.getAttribute("annotations")));
        getParameters(reader, context, phrase);
        return phrase;
    }
}
