package com.bradato.client.streaming;

import com.bradato.util.serialization.AbstractConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream converter that stores StreamRequestInfo as attributes.
 */
public class StreamRequestInfoConverter extends AbstractConverter {

	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		StreamRequestInfo i = (StreamRequestInfo)source;
		
		// keepAliveFrequency is not written, so unmarshal leaves it at its default.
		addAttribute(writer, "documents", i.getDocumentMode());
		addAttribute(writer, "facets", Boolean.valueOf(i.isStreamFacets()));
		addAttribute(writer, "ssl", Boolean.valueOf(i.isSSL()));
		addAttribute(writer, "bufferSize", i.getBufferSize());
		addAttribute(writer, "routingDepth", i.getRoutingDepth());
		addAttribute(writer, "connectTimeout", i.getConnectTimeout());

	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		StreamRequestInfo i = new StreamRequestInfo();
		
		// Goes through the string setter, so a missing attribute leaves NONE and any case is
		// accepted.
		i.setDocumentMode(reader.getAttribute("documents"));
		i.setSSL(getAttribute(reader, "ssl", i.isSSL()));
		i.setStreamFacets(getAttribute(reader, "facets", i.isStreamFacets()));
		i.setBufferSize(getAttribute(reader, "bufferSize", i.getBufferSize()));
		i.setRoutingDepth(getAttribute(reader, "routingDepth", i.getRoutingDepth()));
		i.setConnectTimeout(getAttribute(reader, "connectTimeout", i.getConnectTimeout()));
				
		return i;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class type) {
		// Exact class match, so subclasses are not handled.
		return type.equals(StreamRequestInfo.class);
	}
}
