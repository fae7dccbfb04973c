/*
 * Maps an AuthenticationRequest to and from XML. The user name and password become attributes of
 * the request element, with the password passed through EncryptionUtils.encrypt on the way out and
 * EncryptionUtils.decrypt on the way in. The inherited helpers handle the common message fields.
 */
package com.bradato.util.serialization.security;

import com.bradato.sdk.security.AuthenticationRequest;
import com.bradato.util.EncryptionUtils;
import com.bradato.util.serialization.AbstractPlatformMessageConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream converter for serializing/deserializing {@link AuthenticationRequest} instances.
 */
public class AuthenticationRequestConverter extends AbstractPlatformMessageConverter {

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
	 */
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		AuthenticationRequest req = (AuthenticationRequest) source;
		addAttribute(writer, "username", req.getUername());
		// The attribute holds what EncryptionUtils.encrypt returns, and unmarshal reverses it with
		// decrypt, so changing one side alone breaks the round trip.
		addAttribute(writer, "password", EncryptionUtils.encrypt(req.getPassword()));

		// The attributes are added first because an XStream writer can attach attributes to the
		// current node only before any child node is started.
		marshalMessage(req, writer, context, mapper);
	}

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
	 */
	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		AuthenticationRequest req = new AuthenticationRequest();
		req.setUername(getAttribute(reader, "username", req.getUername()));
		req.setPassword(EncryptionUtils.decrypt(
				getAttribute(reader, "password", req.getPassword())
		));

		unmarshalMessage(req, reader, context, mapper);
		return req;
	}

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.ConverterMatcher#canConvert(java.lang.Class)
	 */
	@Override
	public boolean canConvert(Class type) {
		// Only the exact class matches, so a subclass of AuthenticationRequest is not handled by
		// this converter.
		return AuthenticationRequest.class.equals(type);
	}

}
