/*
 * Converts a ScopeBoost to and from XStream's hierarchical stream. The element holds an optional
 * completeness attribute, then the shared parameters written by the base class, then optional
 * phrase and scope children. Each of those children is a wrapper element whose single child is
 * named by the mapper alias of the nested phrase's class. unmarshal reads the children in any
 * order, uses each alias to resolve the class, and hands the nested phrases back to the context
 * for conversion.
 */
package com.bradato.util.serialization.query.phrase;

import com.bradato.sdk.search.query.phrase.Phrase;
import com.bradato.sdk.search.query.phrase.ScopeBoost;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * The {@link com.thoughtworks.xstream.converters.Converter} for {@link com.bradato.sdk.search.query.phrase.ScopeBoost}.
 */
public class ScopeBoostConverter extends AbstractPhraseConverter {

    @Override
    public boolean canConvert(Class clazz) {
        // Matches the exact class only, so a subclass of ScopeBoost is not claimed by this
        // converter.
        return ScopeBoost.class.equals(clazz);
    }

    @Override
    public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
        final ScopeBoost boost = (ScopeBoost) source;
        // Zero is not written, and unmarshal passes 0 as the fallback for a missing attribute, so
        // a completeness boost of 0 round-trips as absence. The attribute goes before any child
        // node because XStream attaches attributes to the current element and they must precede
        // its children.
        if (boost.getCompletenessBoost() != 0) {
            writer.addAttribute("completeness", Integer.toString(boost.getCompletenessBoost()));
        }

        addParameters(writer, context, boost);
        Phrase phrase = boost.getPhrase();
        if (phrase != null) {
            writer.startNode("phrase");
            // The inner element is named by the alias of the phrase's class, and unmarshal feeds
            // that name to getClass to choose the class to build.
            writer.startNode(getAlias(phrase, this.mapper));
            context.convertAnother(phrase);
            writer.endNode();
            writer.endNode();
        }

        // Reuses the phrase variable for the scope, which is written in the same two-level way
        // under a scope wrapper.
        phrase = boost.getScope();
        if (phrase != null) {
            writer.startNode("scope");
            writer.startNode(getAlias(phrase, this.mapper));
            context.convertAnother(phrase);
            writer.endNode();
            writer.endNode();
        }
    }

    @Override
    public ScopeBoost unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
        ScopeBoost boost = new ScopeBoost();
        boost.setCompletenessBoost(getAttribute(reader, "completeness", 0));
        boost.setBoost(getBoost(reader));

        // Each child is entered with moveDown and left by the moveUp at the end of the loop, so
        // children with other names are skipped while the reader stays on this element.
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            if ("parameter".equals(reader.getNodeName())) {
                getParameter(reader, context, boost);
            }
            else if ("phrase".equals(reader.getNodeName())) {
                // An empty phrase or scope wrapper leaves that field unset instead of failing; the
                // inner moveUp returns to the wrapper before the outer moveUp leaves it.
                if (reader.hasMoreChildren()) {
                    reader.moveDown();
                    Phrase phrase = (Phrase) context.convertAnother(boost, getClass(reader, this.mapper));
                    boost.setPhrase(phrase);
                    reader.moveUp();
                }
            }
            else if ("scope".equals(reader.getNodeName())) {
                if (reader.hasMoreChildren()) {
                    reader.moveDown();
                    Phrase scope = (Phrase) context.convertAnother(boost, getClass(reader, this.mapper));
                    boost.setScope(scope);
                    reader.moveUp();
                }
            }
            reader.moveUp();
        }

        return boost;
    }

}
