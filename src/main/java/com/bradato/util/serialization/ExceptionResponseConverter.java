/*
 * Converts an ExceptionResponse: the base class writes and reads the shared message fields, and
 * the optional cause follows as a single child element. The cause's element name comes from the
 * mapper alias of its runtime class, and its content is handled by whatever converter the XStream
 * context selects for that class.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.esb.ExceptionResponse;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * A converter for the {@link ExceptionResponse} class.
 */
public class ExceptionResponseConverter extends AbstractPlatformMessageConverter {

    /**
     * @see com.thoughtworks.xstream.converters.Converter#canConvert(java.lang.Class)
     */
    @Override
    public boolean canConvert(final Class type) {
        return ExceptionResponse.class.equals(type);
    }

    /**
     * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
     */
    @Override
    public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
        final ExceptionResponse response = (ExceptionResponse) source;
        marshalMessage(response, writer, context, mapper);
        final BradatoException e = response.getCause();
        if (e != null) {
            // The element is named from the mapper's alias for the cause's runtime class, and
            // convertAnother then chooses the converter registered for that class.
            writer.startNode(getAlias(e, mapper));
            context.convertAnother(e);
            writer.endNode();
        }
    }

    /**
     * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
     */
    @Override
    public ExceptionResponse unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
        // The response starts with a null cause, which stays null when the reader finds no child.
        final ExceptionResponse response = new ExceptionResponse(null);
        unmarshalMessage(response, reader, context, mapper);

        // Only the first remaining child is read as the cause, with getClass(reader, mapper)
        // supplying the type to convert into; any further children are not read.
        if (reader.hasMoreChildren()) {
            reader.moveDown();
            response.setCause((Throwable) context.convertAnother(response, getClass(reader, mapper)));
            reader.moveUp();

        }

        return response;
    }

}
