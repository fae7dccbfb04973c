/*
 * Turns a BradatoRemoteException into child elements sourceClass, detailMessage, cause and
 * stackTrace, and rebuilds it from them. Plain fields use the base class's writeSubObject and
 * readSubObject helpers, while the cause goes through writeThrowable and readThrowable. Unmarshal
 * gathers the four values into locals first, because the exception is built only once, through its
 * constructor, after every child has been seen.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.BradatoRemoteException;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * A converter for {@link BradatoRemoteException}s.
 */
public class BradatoRemoteExceptionConverter extends AbstractConverter {

    /**
     * @see com.thoughtworks.xstream.converters.Converter#canConvert(java.lang.Class)
     */
    @Override
    public boolean canConvert(final Class type) {
        // Matches only the exact class, so subclasses of BradatoRemoteException are not handled by
        // this converter.
        return BradatoRemoteException.class.equals(type);
    }

    /**
     * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
     */
    @Override
    public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
        final BradatoRemoteException e = (BradatoRemoteException) source;
        writeSubObject(writer, context, "sourceClass", e.getSourceClass());
        // detailMessage carries getMessage(), and the cause is written with writeThrowable rather
        // than writeSubObject, which matches the readThrowable call on the way back.
        writeSubObject(writer, context, "detailMessage", e.getMessage());
        writeThrowable(writer, context, "cause", e.getCause());
        writeSubObject(writer, context, "stackTrace", e.getStackTrace());
    }

    /**
     * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
     */
    @Override
    public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
        String className = null;
        String message = null;
        Throwable cause = null;
        StackTraceElement[] trace = null;

        // Children are matched by name, not position, so they may arrive in any order; unknown
        // names are skipped, and a child that never appears leaves its value null for the
        // constructor.
        while (reader.hasMoreChildren()) {
            reader.moveDown();

            final String node = reader.getNodeName();

            if ("sourceClass".equals(node)) {
                className = reader.getValue();
            } else if ("detailMessage".equals(node)) {
                message = reader.getValue();
            } else if ("cause".equals(node)) {
                cause = readThrowable(reader, context, null);
            } else if ("stackTrace".equals(node)) {
                trace = readSubObject(reader, context, null, StackTraceElement[].class);
            }

            // moveUp runs for every child, skipped ones included, so the reader is back on the
            // exception element before the next hasMoreChildren check.
            reader.moveUp();
        }

        return new BradatoRemoteException(className, message, cause, trace);
    }

}
