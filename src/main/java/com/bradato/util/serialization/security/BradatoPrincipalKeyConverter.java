package com.bradato.util.serialization.security;

import com.bradato.sdk.security.BradatoPrincipalKey;
import com.bradato.util.serialization.AbstractConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream converter for XML serialization of the {@link BradatoPrincipalKey} class.
 */
public class BradatoPrincipalKeyConverter extends AbstractConverter {

	/**
	 * The realmId that the principal belongs to.
	 */
	public static final String REALM_ID = "realm-id";

	/**
	 * The principalId of the principal.
	 */
	public static final String PRINCIPAL_ID = "principal-id";

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.ConverterMatcher#canConvert(java.lang.Class)
	 */
	@Override
	public boolean canConvert(Class type) {
		return BradatoPrincipalKey.class.equals(type);
	}

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
	 */
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		// The cast cannot fail, because canConvert accepts only BradatoPrincipalKey.
		BradatoPrincipalKey principal = (BradatoPrincipalKey) source;

		// Both values are written as attributes on the current node, with no child elements. This
		// matches the subject and object layout used inside BradatoPrincipalConverter
		// associations.
		addAttribute(writer, REALM_ID, principal.getRealmId());
		addAttribute(writer, PRINCIPAL_ID, principal.getPrincipalId());
	}

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
	 */
	@Override
	public BradatoPrincipalKey unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		// A missing attribute gives null here and is passed to the key unchanged, with no default.
		String realmId = reader.getAttribute(REALM_ID);
		String principalId = reader.getAttribute(PRINCIPAL_ID);
		return new BradatoPrincipalKey(realmId, principalId);
	}

}
