/*
 * Converts a ScopeFilter to and from an element with its scope as a string attribute, the
 * base-class parameters, and a nested phrase. That phrase is written directly as a child named by
 * the mapper alias of its class, with no wrapper element. unmarshal rebuilds the filter from the
 * attributes and sends each child either to parameter handling or to the context as the nested
 * phrase.
 */
package com.bradato.util.serialization.query.phrase;

import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.query.phrase.ScopeFilter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * The {@link com.thoughtworks.xstream.converters.Converter} for {@link com.bradato.sdk.search.query.phrase.ScopeFilter}.
 */
public class ScopeFilterConverter extends AbstractPhraseConverter {
    @Override
    public boolean canConvert(Class clazz) {
        return ScopeFilter.class.equals(clazz);
    }

    @Override
    public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
        final ScopeFilter phrase = (ScopeFilter) source;
        // A null scope writes no attribute, and reader.getAttribute then returns null, so a null
        // scope round-trips.
        if (phrase.getScope() != null) {
            writer.addAttribute("scope", phrase.getScope());
        }
        addParameters(writer, context, phrase);
        Phrase term = phrase.getPhrase();
        if (term != null) {
            writer.startNode(getAlias(term, this.mapper));
            context.convertAnother(term);
            writer.endNode();
        }
    }

    @Override
    public ScopeFilter unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
        ScopeFilter phrase = new ScopeFilter();
        phrase.setScope(reader.getAttribute("scope"));
        phrase.setBoost(getBoost(reader));
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            if ("parameter".equals(reader.getNodeName())) {
                getParameter(reader, context, phrase);
            }
            else {
                // Every child not named parameter is taken as the phrase, so if several appear,
                // the last one read wins.
                phrase.setPhrase((Phrase) context.convertAnother(phrase, getClass(reader, this.mapper)));
            }
            reader.moveUp();
        }
        return phrase;
    }
}
