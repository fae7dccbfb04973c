/*
 * Converts a ScopeTerm, a leaf phrase with no nested phrases, to and from an element that carries
 * a text attribute plus whatever the inherited parameter helpers write and read.
 */
package com.bradato.util.serialization.query.phrase;

import com.bradato.sdk.search.query.phrase.ScopeTerm;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * The {@link com.thoughtworks.xstream.converters.Converter} for {@link com.bradato.sdk.search.query.phrase.ScopeTerm}.
 */
public class ScopeTermConverter extends AbstractPhraseConverter {

    @Override
    public boolean canConvert(Class clazz) {
        return ScopeTerm.class.equals(clazz);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        ScopeTerm phrase = (ScopeTerm) source;
        // Skipped when null; on reading, reader.getAttribute returns null for a missing attribute,
        // so the null text is restored.
        if (phrase.getText() != null) {
            writer.addAttribute("text", phrase.getText());
        }
        addParameters(writer, context, phrase);
    }

    @Override
    public ScopeTerm unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        ScopeTerm phrase = new ScopeTerm();
        phrase.setText(reader.getAttribute("text"));
        getParameters(reader, context, phrase);
        return phrase;
    }
}
