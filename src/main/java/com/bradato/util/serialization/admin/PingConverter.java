/*
 * Converts Ping messages. The ping's source URI travels as a "fromHost" attribute, and everything
 * else is handled by the shared message logic of AbstractPlatformMessageConverter.
 */
package com.bradato.util.serialization.admin;

import com.bradato.sdk.admin.Ping;
import com.bradato.util.serialization.AbstractPlatformMessageConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream converter for {@link Ping} objects.
 */
public class PingConverter extends AbstractPlatformMessageConverter {

    /** {@inheritDoc} */
    public boolean canConvert(Class clazz) {
        return Ping.class.equals(clazz);
    }

    /** {@inheritDoc} */
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        Ping ping = (Ping) source;
        // The attribute is skipped when null, so reading it back yields null and the Ping is built
        // with a null host.
        if (ping.getSourceUri() != null) {
            writer.addAttribute("fromHost", ping.getSourceUri());
        }
        // The shared data is written after the attribute, because attributes must precede any
        // child node on the writer.
        marshalMessage(ping, writer, context, mapper);
    }

    /** {@inheritDoc} */
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        // The attribute belongs to the current node, so it is read before the shared unmarshalling
        // runs.
        String fromHost = reader.getAttribute("fromHost");
        Ping ping = new Ping(fromHost);
        unmarshalMessage(ping, reader, context, mapper);
        return ping;
    }

}
