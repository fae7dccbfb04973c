/*
 * Converts Shutdown messages. A non-zero delay is written as a "delay" attribute, and the rest of
 * the message goes through the shared message logic. Unmarshalling picks the constructor by
 * whether that attribute is present.
 */
package com.bradato.util.serialization.admin;

import com.bradato.sdk.admin.Shutdown;
import com.bradato.util.serialization.AbstractPlatformMessageConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream converter for {@link Shutdown} objects.
 */
public class ShutdownConverter extends AbstractPlatformMessageConverter {

    /** {@inheritDoc} */
    public boolean canConvert(Class clazz) {
        return Shutdown.class.equals(clazz);
    }

    /** {@inheritDoc} */
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        Shutdown shutdown = (Shutdown) source;
        long delay = shutdown.getDelay();
        // A zero delay is omitted, so reading it back goes through the no-argument constructor
        // instead of passing 0.
        if (delay != 0) {
            writer.addAttribute("delay", Long.toString(delay));
        }
        marshalMessage(shutdown, writer, context, mapper);
    }

    /** {@inheritDoc} */
    public Shutdown unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        // A missing attribute reads as null, which selects the no-argument constructor below.
        String delay = reader.getAttribute("delay");
        if (delay == null) {
            Shutdown shutdown = new Shutdown();
            unmarshalMessage(shutdown, reader, context, mapper);
            return shutdown;
        }
        // Text such as "1500" becomes 1500L; non-numeric text like "5s" makes Long.parseLong throw
        // NumberFormatException.
        Shutdown shutdown = new Shutdown(Long.parseLong(delay));
        unmarshalMessage(shutdown, reader, context, mapper);
        return shutdown;
    }

}
