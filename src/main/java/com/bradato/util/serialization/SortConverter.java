/*
 * Converts a Sort to XML. The order and the optional null ordering are written as attributes, and
 * the sort field is written by the context as nested content of the same node. Unmarshalling
 * rebuilds the Sort from those attributes and the nested field.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.search.Sort;
import com.bradato.sdk.search.fields.FieldExpression;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream converter for {@link com.bradato.sdk.search.Sort}.
 */
public class SortConverter extends AbstractConverter {

    public boolean canConvert(Class type) {
        return Sort.class.equals(type);
    }

    public void marshal(Object source, HierarchicalStreamWriter writer,
            MarshallingContext context) {
        Sort sort = (Sort) source;
        addAttribute(writer, "order", sort.getOrder());
        // The "nulls" attribute is omitted when the null ordering is null, and a missing attribute
        // is read back as NullSortOrder.DEFAULT.
        if (sort.getNullOrder() != null) {
            writer.addAttribute("nulls", sort.getNullOrder().toString());
        }
        FieldExpression field = sort.getField();
        if (field != null) {
            context.convertAnother(field);
        }
    }

    public Sort unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        // Enum valueOf throws IllegalArgumentException for a name that matches no constant.
        Sort.SortOrder order = Sort.SortOrder.valueOf(getAttribute(reader, "order", Sort.DEFAULT_ORDER));
        String nulls = reader.getAttribute("nulls");
        Sort.NullSortOrder nullOrder = Sort.NullSortOrder.DEFAULT;
        if (nulls != null) {
            // The text is upper-cased before the lookup, so lower-case or mixed-case names in the
            // XML still match upper-case constant names.
            nullOrder = Sort.NullSortOrder.valueOf(nulls.toUpperCase());
        }
        // The field is converted from the current node's content without moving down, which
        // mirrors marshal writing the field straight into the Sort node.
        FieldExpression field = (FieldExpression) context.convertAnother(null, FieldExpression.class);
        return new Sort(field, order, nullOrder);
    }

}
