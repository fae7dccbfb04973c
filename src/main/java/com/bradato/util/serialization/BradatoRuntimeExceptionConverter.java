/*
 * Serializes a BradatoRuntimeException as child elements for its original message, error code,
 * optional error context, cause and stack trace, and rebuilds it on read. The error code is
 * written and read as a sub-object, so the ErrorCodeConverter in this package handles it, and the
 * cause goes through writeThrowable and readThrowable. Unmarshal gathers every child into locals,
 * builds the exception through its constructor, and only then applies the stored trace.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.BradatoRuntimeException;
import com.bradato.sdk.error.ErrorCode;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * A converter for the {@link BradatoRuntimeException} class.
 */
public class BradatoRuntimeExceptionConverter extends AbstractConverter {

    /**
     * @see com.thoughtworks.xstream.converters.Converter#canConvert(java.lang.Class)
     */
    @Override
    public boolean canConvert(final Class type) {
        return BradatoRuntimeException.class.equals(type);
    }

    /**
     * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
     */
    @Override
    public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
        final BradatoRuntimeException e = (BradatoRuntimeException) source;
        // The original message is written rather than getMessage(), so the rebuilt exception is
        // given the text it was first created with.
        writeSubObject(writer, context, "detailMessage", e.getOriginalMessage());
        writeSubObject(writer, context, "errorCode", e.getErrorCode());
        // A null error context writes no element, and unmarshal then passes null for it to the
        // constructor.
        if (e.getErrorContext() != null) {
            writeSubObject(writer, context, "errorContext", e.getErrorContext());
        }
        writeThrowable(writer, context, "cause", e.getCause());
        writeSubObject(writer, context, "stackTrace", e.getStackTrace());
    }

    /**
     * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
     */
    @SuppressWarnings("deprecation")
    @Override
    public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
        String msg = null;
        ErrorCode code = null;
        String errorContext = null;
        Throwable cause = null;
        StackTraceElement[] trace = null;

        // Each child is dispatched by element name, so the order does not matter; unrecognized
        // elements are skipped, and moveUp after every branch keeps the reader on the exception
        // node.
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            if (reader.getNodeName().equals("detailMessage")) {
                msg = reader.getValue();
            } else if (reader.getNodeName().equals("errorCode")) {
                code = readSubObject(reader, context, null, ErrorCode.class);
            } else if (reader.getNodeName().equals("errorContext")) {
                errorContext = reader.getValue();
            } else if (reader.getNodeName().equals("cause")) {
                cause = readThrowable(reader, context, null);
            } else if (reader.getNodeName().equals("stackTrace")) {
                trace = readSubObject(reader, context, null, StackTraceElement[].class);
            }
            reader.moveUp();
        }

        // An empty argument array is passed along with msg, so no extra values go with the
        // message.
        final BradatoRuntimeException e = new BradatoRuntimeException(errorContext, code, cause, msg, new Object[0]);
        // The trace is set after construction so the deserialized exception carries the remote
        // stack rather than the local one; without a stackTrace element the local one stays.
        if (trace != null) {
            e.setStackTrace(trace);
        }
        return e;
    }

}
