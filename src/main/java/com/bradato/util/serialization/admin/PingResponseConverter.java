/*
 * Converts PingResponse messages. The original ping's source URI is written as "source", the
 * responder's URI as "fromHost", and the application name as "application". All remaining message
 * data goes through the shared marshalMessage and unmarshalMessage logic.
 */
package com.bradato.util.serialization.admin;

import com.bradato.sdk.admin.PingResponse;
import com.bradato.util.serialization.AbstractPlatformMessageConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream converter for {@link PingResponse} objects.
 */
public class PingResponseConverter extends AbstractPlatformMessageConverter {

    /** {@inheritDoc} */
    public boolean canConvert(Class clazz) {
        return PingResponse.class.equals(clazz);
    }

    /** {@inheritDoc} */
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        PingResponse ping = (PingResponse) source;
        // Null URIs are omitted, and getAttribute returns null for a missing attribute, so a null
        // value survives the round trip.
        if (ping.getPingSrcUri() != null) {
            writer.addAttribute("source", ping.getPingSrcUri());
        }
        if (ping.getPingResponseUri() != null) {
            writer.addAttribute("fromHost", ping.getPingResponseUri());
        }
        // Every attribute is written before marshalMessage, since the writer accepts no attributes
        // once child nodes have begun.
        addAttribute(writer, "application", ping.getApplicationName());
        marshalMessage(ping, writer, context, mapper);
    }

    /** {@inheritDoc} */
    public PingResponse unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        String source = reader.getAttribute("source");
        String fromHost = reader.getAttribute("fromHost");
        // The constructor takes the source first and then the responder host, matching
        // getPingSrcUri and getPingResponseUri.
        PingResponse ping = new PingResponse(source, fromHost);
        // A missing "application" attribute sets the name to null.
        ping.setApplicationName(reader.getAttribute("application"));
        unmarshalMessage(ping, reader, context, mapper);
        return ping;
    }

}
