/*
 * Maps an AuthenticationResponse to and from XML. The inherited helpers handle the common message
 * fields, and the principal, when present, is nested in a principal child element that is
 * converted through the XStream context. Reading scans the remaining children for that element and
 * ignores any others.
 */
package com.bradato.util.serialization.security;

import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.sdk.security.AuthenticationResponse;
import com.bradato.util.serialization.AbstractPlatformMessageConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream converter class for serializing/deserializing {@link AuthenticationResponse} instances.
 */
public class AuthenticationResponseConverter extends AbstractPlatformMessageConverter {

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
	 */
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		AuthenticationResponse resp = (AuthenticationResponse) source;

		marshalMessage(resp, writer, context, mapper);

		// With no principal, no principal element is written, and unmarshal then never calls
		// setPrincipal.
		if (resp.getPrincipal() != null) {
			writer.startNode("principal");
			// convertAnother hands the principal to the converter registered for its type, which
			// is BradatoPrincipalConverter when the principal is exactly BradatoPrincipal.
			context.convertAnother(resp.getPrincipal());
			writer.endNode();
		}
	}

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
	 */
	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		AuthenticationResponse resp = new AuthenticationResponse();

		unmarshalMessage(resp, reader, context, mapper);

		// Each moveDown is matched by a moveUp so that the reader is back on the response node
		// before it checks the next child, and unknown children are skipped this way.
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String node = reader.getNodeName();
			if ("principal".equals(node)) {
				// Passing BradatoPrincipal.class reads the element as that type, which
				// BradatoPrincipalConverter accepts by exact class. If two principal elements
				// appear, the later one replaces the earlier one.
				resp.setPrincipal((BradatoPrincipal) context.convertAnother(resp, BradatoPrincipal.class));
			}
			reader.moveUp();
		}
		return resp;
	}

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.ConverterMatcher#canConvert(java.lang.Class)
	 */
	@Override
	public boolean canConvert(Class type) {
		return AuthenticationResponse.class.equals(type);
	}

}
