/*
 * Converts ShutdownImmediately messages in the same way as the Shutdown converter. A non-zero
 * delay is carried in a "delay" attribute, and the remaining message fields use the shared
 * marshalMessage and unmarshalMessage helpers. On reading, the constructor depends on whether the
 * attribute exists.
 */
package com.bradato.util.serialization.admin;

import com.bradato.sdk.admin.ShutdownImmediately;
import com.bradato.util.serialization.AbstractPlatformMessageConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream converter for {@link ShutdownImmediately} objects.
 */
public class ShutdownImmediatelyConverter extends AbstractPlatformMessageConverter {

    /** {@inheritDoc} */
    @SuppressWarnings("rawtypes")
    public boolean canConvert(Class clazz) {
        return ShutdownImmediately.class.equals(clazz);
    }

    /** {@inheritDoc} */
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        ShutdownImmediately shutdown = (ShutdownImmediately) source;
        long delay = shutdown.getDelay();
        // Only a non-zero delay is written, for example 250 becomes delay="250"; a zero delay
        // leaves the attribute out.
        if (delay != 0) {
            writer.addAttribute("delay", Long.toString(delay));
        }
        // The attribute must come before the shared data, because the writer cannot add attributes
        // after child nodes.
        marshalMessage(shutdown, writer, context, mapper);
    }

    /** {@inheritDoc} */
    public ShutdownImmediately unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        String delay = reader.getAttribute("delay");
        if (delay == null) {
            // With no attribute, the delay is whatever the no-argument constructor sets.
            ShutdownImmediately shutdown = new ShutdownImmediately();
            unmarshalMessage(shutdown, reader, context, mapper);
            return shutdown;
        }
        // Long.parseLong throws NumberFormatException for empty or non-numeric text, so malformed
        // input fails before the shared fields are read.
        ShutdownImmediately shutdown = new ShutdownImmediately(Long.parseLong(delay));
        unmarshalMessage(shutdown, reader, context, mapper);
        return shutdown;
    }

}
