/*
 * Maps StreamRequestInfo to and from the attributes of one XStream node, under its own attribute
 * names rather than the message property keys. Unmarshalling starts from a fresh default object
 * and passes each current value as the fallback, so absent attributes keep their defaults;
 * keep-alive frequency is not written and stays at its default.
 */
package com.bradato.client.streaming;

import com.bradato.util.serialization.AbstractConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class StreamRequestInfoConverter extends AbstractConverter {

	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		StreamRequestInfo info = (StreamRequestInfo)source;
		
		addAttribute(writer, "documents", info.getDocumentMode());
		addAttribute(writer, "facets", Boolean.valueOf(info.isStreamFacets()));
		addAttribute(writer, "ssl", Boolean.valueOf(info.isSSL()));
		addAttribute(writer, "bufferSize", info.getBufferSize());
		addAttribute(writer, "routingDepth", info.getRoutingDepth());
		addAttribute(writer, "connectTimeout", info.getConnectTimeout());

	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		StreamRequestInfo info = new StreamRequestInfo();
		
		// XStream returns null for an absent attribute, which leaves the mode at NONE.
		info.setDocumentMode(reader.getAttribute("documents"));
		info.setSSL(getAttribute(reader, "ssl", info.isSSL()));
		info.setStreamFacets(getAttribute(reader, "facets", info.isStreamFacets()));
		info.setBufferSize(getAttribute(reader, "bufferSize", info.getBufferSize()));
		info.setRoutingDepth(getAttribute(reader, "routingDepth", info.getRoutingDepth()));
		info.setConnectTimeout(getAttribute(reader, "connectTimeout", info.getConnectTimeout()));
				
		return info;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class type) {
		// An exact class match, so subclasses are not picked up by this converter.
		return type.equals(StreamRequestInfo.class);
	}
}
