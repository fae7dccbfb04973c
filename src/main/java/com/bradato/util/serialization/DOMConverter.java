/*
 * Stores a W3C DOM Document as the pretty-printed XML text of a single element and parses that
 * text back into a Document on read.
 */
package com.bradato.util.serialization;

import com.bradato.util.XMLUtils;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.IOException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * A simple class to convert W3C Documents to/from their XML text.
 */
public class DOMConverter extends AbstractConverter {

    @Override
    public void marshal(final Object obj, final HierarchicalStreamWriter writer, final MarshallingContext ctx) {
        final String xml = XMLUtils.prettyPrint((Document) obj);
        writer.setValue(xml);

    }

    @Override
    public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext ctx) {

        try {
            // Parse and read failures are rethrown unchecked, keeping the original exception as
            // the cause, because unmarshal cannot declare checked exceptions.
            return XMLUtils.parseAsW3c(reader.getValue());
        } catch (SAXException | IOException e) {
            throw new RuntimeException("uh oh", e);
        }

    }

    @Override
    public boolean canConvert(final Class c) {
        // isAssignableFrom lets any Document implementation class use this converter.
        return Document.class.isAssignableFrom(c);
    }

}
