package com.bradato.util.serialization;

import com.bradato.sdk.ingest.DocumentList;
import com.bradato.sdk.ingest.IngestDocument;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * A converter for {@link DocumentList}s
 */
public class DocumentListConverter extends AbstractPlatformMessageConverter {

    /**
     * XML element for the document list contents.
     */
    public static final String DOCUMENT_LIST = "documents";

    /**
     * @see com.thoughtworks.xstream.converters.Converter#canConvert(java.lang.Class)
     */
    @Override
    public boolean canConvert(final Class clazz) {
        return DocumentList.class.equals(clazz);
    }

    /**
     * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
     */
    @Override
    public void marshal(final Object value, final HierarchicalStreamWriter writer, final MarshallingContext context) {
        final DocumentList docs = (DocumentList) value;
        // Delegates to the static form so other converters can embed a document list in their own
        // element.
        marshal(docs, writer, context, mapper);
    }

    /**
     * Marshals the DocumentList without a wrapping element.
     * @param docs DocumentList to marshal
     * @param writer HierarchicalStreamWriter in the context of the caller.
     * @param context MarshallingContext in the context of the caller
     * @param mapper mapper from the caller
     */
    public static void marshal(final DocumentList docs, final HierarchicalStreamWriter writer, final MarshallingContext context, final Mapper mapper) {
        // Common message fields go first; unmarshal reads them before treating every remaining
        // child as a document.
        marshalMessage(docs, writer, context, mapper);
        for (final IngestDocument doc : docs) {
            writer.startNode("document");
            writeSubObject(writer, context, doc);
            writer.endNode();
        }
    }

    /**
     * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
     */
    @Override
    public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
        return DocumentListConverter.unmarshal(reader, context, mapper);
    }

    /**
     * Unmarshal a DocumentList without the presence of a wrapping element.
     * @param reader HierarchicalStreamReader of the caller.
     * @param context UnmarshallingContext of the caller.
     * @param mapper mapper from the caller.
     * @return DocumentList unmarshalled
     */
    public static DocumentList unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context, final Mapper mapper) {
        final DocumentList docs = new DocumentList();
        unmarshalMessage(docs, reader, context, mapper);

        // Every remaining child is read as an IngestDocument whatever its element name, so nothing
        // else may follow the documents.
        while (reader.hasMoreChildren()) {
            reader.moveDown();

            docs.add((IngestDocument) context.convertAnother(docs, IngestDocument.class));

            reader.moveUp();
        }

        return docs;
    }

}
