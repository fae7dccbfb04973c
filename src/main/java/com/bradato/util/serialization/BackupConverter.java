/*
 * Writes and reads a Backup message for XStream, putting the snapshot name in an attribute and
 * leaving the other message fields to the base class's marshalMessage and unmarshalMessage
 * helpers. canConvert matches only the exact Backup class.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.ingest.Backup;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * A converter for a {@link Backup}.
 */
public class BackupConverter extends AbstractPlatformMessageConverter {

    /**
     * @see com.thoughtworks.xstream.converters.Converter#canConvert(java.lang.Class)
     */
    @Override
    public boolean canConvert(final Class clazz) {
        return Backup.class.equals(clazz);
    }

    /**
     * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
     */
    @Override
    public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
        final Backup message = (Backup) source;
        // The snapshot name is an XML attribute, and XStream writers accept attributes only before
        // a child node starts, so it is added before marshalMessage writes anything; a null name
        // writes no attribute at all.
        if (message.getSnapshotName() != null) {
            writer.addAttribute("snapshotName", message.getSnapshotName());
        }
        marshalMessage(message, writer, context, mapper);
    }

    /**
     * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
     */
    @Override
    public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
        final Backup message = new Backup();
        // getAttribute returns null when the attribute is absent, so a Backup written without a
        // snapshot name reads back with a null name.
        message.setSnapshotName(reader.getAttribute("snapshotName"));
        unmarshalMessage(message, reader, context, mapper);
        return message;
    }

}
