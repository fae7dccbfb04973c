/*
 * Serializes a bulk update: base message fields through marshalMessage, then optional schema,
 * zone, query, queryWorkflows and id children, and always a doc element. Reading walks the
 * children by name, appending each id and zone and handing query to AbstractQueryConverter,
 * workflows to WorkflowQueueConverter's static methods and the document to
 * IngestDocumentConverter. The document is filled in place, and the protected newBulkUpdate
 * factory supplies the object that unmarshal populates.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.esb.WorkflowQueue;
import com.bradato.sdk.ingest.BulkUpdate;
import com.bradato.sdk.search.query.Query;
import com.bradato.util.serialization.query.AbstractQueryConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * A converter for {@link BulkUpdate}s.
 */
public class BulkUpdateConverter extends AbstractPlatformMessageConverter {

    /**
     * @see com.thoughtworks.xstream.converters.Converter#canConvert(java.lang.Class)
     */
    @Override
    public boolean canConvert(final Class clazz) {
        return BulkUpdate.class.equals(clazz);
    }

    /**
     * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
     */
    @Override
    public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
        final BulkUpdate message = (BulkUpdate) source;

        // Every field is fetched up front, and each null one is simply left out of the output.
        final Query query = message.getQuery();
        final WorkflowQueue workflows = message.getQueryWorkflowQueue();
        final Iterable<String> zones = message.getZones();
        final Iterable<String> ids = message.getDocumentIds();
        final String schemaName = message.getSchemaName();

        marshalMessage(message, writer, context, mapper);

        if (schemaName != null) {
            writer.startNode("schema");
            writer.setValue(schemaName);
            writer.endNode();
        }

        // Zones and ids are written as one repeated element per value, with no wrapper element, so
        // a null iterable and an empty one both produce no elements.
        if (zones != null) {
            for (final String zone : zones) {
                writer.startNode("zone");
                writer.setValue(zone);
                writer.endNode();
            }
        }

        if (query != null) {
            writer.startNode("query");
            marshalNode(query, writer, context, mapper);
            writer.endNode();
        }

        if (workflows != null) {
            writer.startNode("queryWorkflows");
            WorkflowQueueConverter.marshal(workflows, writer, context, mapper);
            writer.endNode();
        }

        if (ids != null) {
            for (final String id : ids) {
                writer.startNode("id");
                writer.setValue(id);
                writer.endNode();
            }
        }

        // doc is always written, but the reader does not require it; when it is missing, the
        // message keeps the document it was created with.
        writer.startNode("doc");
        context.convertAnother(message.getDocument());
        writer.endNode();
    }

    /**
     * Protected factory used by unmarshal, so a subclass can supply its own BulkUpdate instance to
     * be populated.
     */
    protected BulkUpdate newBulkUpdate() {
        return new BulkUpdate();
    }

    /**
     * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
     */
    @Override
    public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
        final BulkUpdate message = this.newBulkUpdate();
        unmarshalMessage(message, reader, context, mapper);

        while (reader.hasMoreChildren()) {
            reader.moveDown();
            final String node = reader.getNodeName();
            if ("id".equals(node)) {
                // Repeated id and zone elements are appended in document order, e.g.
                // <id>a</id><id>b</id> yields the document ids a then b.
                message.addDocumentId(reader.getValue());
            } else if ("zone".equals(node)) {
                message.addZone(reader.getValue());
            } else if ("query".equals(node)) {
                message.setQuery(AbstractQueryConverter.unmarshalQuery(reader, context, mapper));
            } else if ("queryWorkflows".equals(node)) {
                message.setQueryWorkflowQueue(WorkflowQueueConverter.unmarshal(reader, context, mapper));
            } else if ("doc".equals(node)) {
                // The document is filled through getDocument() rather than replaced, so the
                // message keeps its own document object.
                IngestDocumentConverter.unmarshal(message.getDocument(), reader, context, mapper);
            } else if ("schema".equals(node)) {
                message.setSchemaName(reader.getValue());
            }
            reader.moveUp();
        }

        return message;
    }

}
