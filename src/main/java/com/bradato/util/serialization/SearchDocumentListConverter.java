/*
 * Converts a SearchDocumentList to and from XML. The list's found count, max score and offset
 * become attributes of its own node, and each document becomes a child "document" node whose
 * content the XStream context converts. Unmarshalling reads the three attributes first and then
 * converts every child node as a SearchDocument, appending them in document order.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.SearchDocumentList;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream converter for {@link com.bradato.sdk.search.SearchDocumentList}.
 */
public class SearchDocumentListConverter extends AbstractConverter {

    /**
     * {@inheritDoc}
     */
    public boolean canConvert(final Class clazz) {
        // Matches the exact class only, so subclasses of SearchDocumentList are not picked up by
        // this converter.
        return SearchDocumentList.class.equals(clazz);
    }

    /**
     * {@inheritDoc}
     */
    public void marshal(final Object value, final HierarchicalStreamWriter writer,
            final MarshallingContext context) {
        SearchDocumentList docs = (SearchDocumentList) value;
        // All attributes are written before any child node is started, because an XStream writer
        // accepts attributes only on a node that has no children yet.
        addAttribute(writer, "numberFound", docs.getNumberFound());
        addAttribute(writer, "maxScore", docs.getMaxScore());
        addAttribute(writer, "offset", docs.getOffset());
        for (SearchDocument doc : docs) {
            writer.startNode("document");
            context.convertAnother(doc);
            writer.endNode();
        }
    }

    /**
     * {@inheritDoc}
     */
    public Object unmarshal(final HierarchicalStreamReader reader,
        final UnmarshallingContext context) {
        SearchDocumentList docs = new SearchDocumentList();
        // The fresh list's own values act as defaults, so a missing attribute leaves the
        // constructed value unchanged; offset instead falls back to 0L.
        docs.setNumberFound(getAttribute(reader, "numberFound", docs.getNumberFound()));
        docs.setMaxScore(getAttribute(reader, "maxScore", docs.getMaxScore()));
        docs.setOffset(getAttribute(reader, "offset", 0L));
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            // Child node names are not checked, so every child is converted as a SearchDocument
            // whatever its name.
            docs.add((SearchDocument) context.convertAnother(docs, SearchDocument.class));
            reader.moveUp();
        }
        return docs;
    }

}
