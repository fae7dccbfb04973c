/*
 * Converts a Commit message, writing its mode as an attribute and its zones as a zones element
 * whose zone children each carry a name attribute. The base class's marshalMessage and
 * unmarshalMessage handle the shared message fields between the attribute and the zones. On read,
 * an absent mode attribute leaves whatever mode a new Commit starts with.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.ingest.Commit;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * A converter for a {@link Commit}.
 */
public class CommitConverter extends AbstractPlatformMessageConverter {

    /**
     * @see com.thoughtworks.xstream.converters.Converter#canConvert(java.lang.Class)
     */
    @Override
    public boolean canConvert(final Class clazz) {
        return Commit.class.equals(clazz);
    }

    /**
     * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
     */
    @Override
    public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
        final Commit message = (Commit) source;
        // The mode is written only when it differs from COMMIT, and it comes before marshalMessage
        // because attributes must precede any child node.
        if (!Commit.CommitMode.COMMIT.equals(message.getMode())) {
            writer.addAttribute("mode", message.getMode().toString());
        }
        marshalMessage(message, writer, context, mapper);
        // A null zone list writes no zones element, while an empty list writes an empty one that
        // reads back as an empty list, so null and empty stay distinct after a round trip.
        if (message.getZones() != null) {
            writer.startNode("zones");
            for (final String zone : message.getZones()) {
                writer.startNode("zone");
                writer.addAttribute("name", zone);
                writer.endNode();
            }
            writer.endNode();
        }
    }

    /**
     * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
     */
    @Override
    public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
        final Commit message = new Commit();
        final String mode = reader.getAttribute("mode");
        if (mode != null) {
            // Input is matched case-insensitively, e.g. "commit" becomes COMMIT; a value with no
            // matching constant makes valueOf throw IllegalArgumentException.
            message.setMode(Commit.CommitMode.valueOf(mode.toUpperCase()));
        }
        unmarshalMessage(message, reader, context, mapper);
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            if ("zones".equals(reader.getNodeName())) {
                final List<String> zones = new ArrayList<String>();
                // Every child of zones is taken as a zone and only its name attribute is read; the
                // child's element name is not checked.
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    zones.add(reader.getAttribute("name"));
                    reader.moveUp();
                }
                message.setZones(zones);
            }
            reader.moveUp();
        }
        return message;
    }

}
