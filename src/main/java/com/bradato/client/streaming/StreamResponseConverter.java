/*
 * Maps StreamResponse to XStream form, writing uri and guid as attributes before the base message
 * content and reading them back in the same order. A blank or absent uri yields the default null,
 * while text that fails URI parsing becomes a BradatoRuntimeException with CODE_ERROR.
 */
package com.bradato.client.streaming;

import com.bradato.sdk.BradatoRuntimeException;
import com.bradato.sdk.error.PlatformError;
import com.bradato.util.serialization.AbstractPlatformMessageConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang.StringUtils;

public class StreamResponseConverter extends AbstractPlatformMessageConverter {

	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		StreamResponse resp = (StreamResponse)source;
		addAttribute(writer, "uri", resp.getConnectUri());
		addAttribute(writer, "guid", resp.getGuid());
		marshalMessage(resp, writer, context, mapper);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		StreamResponse resp = new StreamResponse();
		resp.setConnectUri(getUri(reader, "uri", resp.getConnectUri()));
		resp.setGuid(getAttribute(reader, "guid", resp.getGuid()));
		unmarshalMessage(resp, reader, context, mapper);
		return resp;
	}
	
	private URI getUri(HierarchicalStreamReader reader, String attr, URI def) {
		// Read as a string first so that blank input can be told apart from text that fails to
		// parse.
		String value = getAttribute(reader, attr, (String)null);
		if(StringUtils.isBlank(value)) {
			return def;
		}
		
		try {
			return new URI(value);
		} catch (URISyntaxException e) {
			throw new BradatoRuntimeException(PlatformError.CODE_ERROR, e,
					"Invalid URI in  stream response: %s", value);
		}
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class type) {
		// An exact class match, so subclasses are not handled here.
		return StreamResponse.class.equals(type);
	}
}
