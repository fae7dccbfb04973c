package com.bradato.util.serialization;

import com.bradato.sdk.ingest.ByteArrayContentPointer;
import com.bradato.sdk.ingest.ContentPointer;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * A converter class to convert a {@link ContentPointer}. This converter expects to deal only with ByteArrayContentPointers.
 */
public class ByteArrayContentPointerConverter extends AbstractConverter {

    /**
     * @see com.thoughtworks.xstream.converters.Converter#canConvert(java.lang.Class)
     */
    @Override
    public boolean canConvert(final Class type) {
        return ByteArrayContentPointer.class.isAssignableFrom(type);
    }

    @Override
    public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
        final ByteArrayContentPointer cp = (ByteArrayContentPointer) source;

        // The id element must come first: unmarshal reads the first child as the id without
        // checking its name.
        writer.startNode("id");
        writer.setValue(cp.getId());
        writer.endNode();
        writeSubObject(writer, context, "bytes", cp.getBytes());
    }

    /**
     * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
     */
    @Override
    public ContentPointer unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
        reader.moveDown();
        final String id = reader.getValue();
        reader.moveUp();

        // Starts as an empty array only to supply the byte[] class for readSubObject.
        byte[] bytes = new byte[0];
        // A missing second child means the bytes were null; a failure reading it is not hidden.
        if (reader.hasMoreChildren()) {
            reader.moveDown();
            bytes = readSubObject(reader, context, this, bytes.getClass());
            reader.moveUp();
        } else {
            bytes = null; // this is ok, it means it is NULL bytes.
        }

        return new ByteArrayContentPointer(id, bytes);
    }

}
