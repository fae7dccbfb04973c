/*
 * Converts a TermRange to and from one element whose attributes carry the lower and upper bound
 * strings and whether each bound is inclusive, followed by the inherited parameter data.
 */
package com.bradato.util.serialization.query.phrase;

import com.bradato.sdk.search.query.phrase.TermRange;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * The {@link com.thoughtworks.xstream.converters.Converter} for {@link com.bradato.sdk.search.query.phrase.TermRange}.
 */
public class TermRangeConverter extends AbstractPhraseConverter {

    @Override
    public boolean canConvert(Class clazz) {
        return TermRange.class.equals(clazz);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        TermRange phrase = (TermRange) source;
        // A null bound writes no attribute and reads back as null from reader.getAttribute, so a
        // missing bound stays null.
        if (phrase.getLowerTerm() != null) {
            writer.addAttribute("lower", phrase.getLowerTerm());
        }
        // Unlike the bounds, both inclusion flags are always written, as the literal true or
        // false.
        if (phrase.isIncludeLower()) {
            writer.addAttribute("includeLower", "true");
        }
        else {
            writer.addAttribute("includeLower", "false");
        }
        if (phrase.getUpperTerm() != null) {
            writer.addAttribute("upper", phrase.getUpperTerm());
        }
        if (phrase.isIncludeUpper()) {
            writer.addAttribute("includeUpper", "true");
        }
        else {
            writer.addAttribute("includeUpper", "false");
        }

        addParameters(writer, context, phrase);
    }

    @Override
    public TermRange unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        TermRange phrase = new TermRange();

        phrase.setLowerTerm(reader.getAttribute("lower"));
        phrase.setUpperTerm(reader.getAttribute("upper"));
        // The fallback is the flag that a newly built TermRange already holds. An element lacking
        // includeLower or includeUpper therefore keeps the class default instead of being forced
        // to a fixed value.
        phrase.setIncludeLower(getAttribute(reader, "includeLower", phrase.isIncludeLower()));
        phrase.setIncludeUpper(getAttribute(reader, "includeUpper", phrase.isIncludeUpper()));
        getParameters(reader, context, phrase);
        return phrase;
    }
}
