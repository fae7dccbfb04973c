package com.bradato.util.serialization.security;

import com.bradato.sdk.security.BradatoGroupMembership;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.sdk.security.BradatoPrincipalAlias;
import com.bradato.sdk.security.BradatoPrincipalKey;
import com.bradato.sdk.security.SecurityUtils;
import com.bradato.sdk.util.BaseTypesMap;
import com.bradato.util.serialization.AbstractConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.StringUtils;

/**
 * XStream converter for XML serialization of the {@link BradatoPrincipal} class.
 */
public class BradatoPrincipalConverter extends AbstractConverter {

	/**
	 * The top-level element.
	 */
	public static final String PRINCIPAL = "principal";

	/**
	 * The realmId of the principal.
	 */
	public static final String REALM_ID = "realm-id";

	/**
	 * The principalId of the principal.
	 */
	public static final String PRINCIPAL_ID = "principal-id";

	/**
	 * The hex-encoded SID data of the principal.  Read in place of the principal-id attribute when that is missing.
	 */
	public static final String PRINCIPAL_ID_DATA = "principal-id-data";

	/**
	 * The principal name.
	 */
	public static final String PRINCIPAL_NAME = "principal-name";

	/**
	 * The type of principal.
	 */
	public static final String PRINCIPAL_TYPE = "principal-type";

	/**
	 * The correlation id, if any.
	 */
	public static final String CORRELATION_ID = "correlation-id";

	/**
	 * The element for a set of associations.
	 */
	public static final String ASSOCIATIONS = "associations";

	/**
	 * The element for a single association.
	 */
	public static final String ASSOCIATION = "association";

	/**
	 * The element for a single alias.  These are special {@link BradatoGroupMembership}s.
	 */
	public static final String ALIAS = "alias";

	/**
	 * The element for the subject of the association.
	 */
	public static final String SUBJECT = "subject";

	/**
	 * The element for the predicate of the association.  The only recognized value is 'is-member-of'.
	 */
	public static final String PREDICATE = "predicate";

	/**
	 * The element for the object of the association.
	 */
	public static final String OBJECT = "object";

	/**
	 * The element for a collection of properties.
	 */
	public static final String PROPERTIES = "properties";

	/**
	 * The element for an individual property.
	 */
	public static final String PROPERTY = "property";

	/**
	 * The attribute for the name of a property.
	 */
	public static final String PROPERTY_KEY = "key";

	/**
	 * The attribute for the value of a property.
	 */
	public static final String PROPERTY_VALUE = "value";

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.ConverterMatcher#canConvert(java.lang.Class)
	 */
	@Override
	public boolean canConvert(Class type) {
		return BradatoPrincipal.class.equals(type);
	}

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
	 */
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		// Only BradatoPrincipal.class is accepted by canConvert, so this cast cannot fail when
		// XStream picks this converter.
		BradatoPrincipal principal = (BradatoPrincipal) source;

		addAttribute(writer, REALM_ID, principal.getRealmId());
		// The principal-id attribute is left out when the id is null, so unmarshal falls back to
		// principal-id-data for such principals.
		if (principal.getPrincipalId() != null) {
			addAttribute(writer, PRINCIPAL_ID, principal.getPrincipalId());
		}
		addAttribute(writer, PRINCIPAL_NAME, principal.getName());
		addAttribute(writer, PRINCIPAL_TYPE, principal.getPrincipalType());
		addAttribute(writer, CORRELATION_ID, principal.getCorrelationId());

		Set<BradatoGroupMembership> associations = principal.getGroupMemberships();
		if (!associations.isEmpty()) {
			writer.startNode(ASSOCIATIONS);
			for (BradatoGroupMembership assoc : associations) {
				// Aliases share the subject/predicate/object layout of ordinary associations, and
				// only the element name tells them apart on read.
				if (assoc instanceof BradatoPrincipalAlias) {
					writer.startNode(ALIAS);
				} else {
					writer.startNode(ASSOCIATION);
				}
				writer.startNode(SUBJECT);
				addAttribute(writer, REALM_ID, assoc.getPrincipalKey().getRealmId());
				addAttribute(writer, PRINCIPAL_ID, assoc.getPrincipalKey().getPrincipalId());
				writer.endNode(); // Subject
				writer.startNode(PREDICATE);
				// The predicate is written as a fixed text, and unmarshalAssociations drops any
				// entry whose predicate is not exactly this.
				writer.setValue("is-member-of");
				writer.endNode(); // Predicate
				writer.startNode(OBJECT);
				addAttribute(writer, REALM_ID, assoc.getGroupKey().getRealmId());
				addAttribute(writer, PRINCIPAL_ID, assoc.getGroupKey().getPrincipalId());
				writer.endNode(); // Object
				writer.endNode(); // Alias or Association
			}
			writer.endNode(); // Associations
		}

		BaseTypesMap<String, Object> properties = principal.getProperties();
		if (!properties.isEmpty()) {
			writer.startNode(PROPERTIES);
			for (Map.Entry<String, Object> entry : properties.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				// Only string or null property values can be written, because unmarshalProperties
				// reads every value back as a string. Any other type aborts the whole marshal.
				if (value != null && !(value instanceof String)) {
					throw new IllegalStateException("Unable to unmarshal principal because a non-string value " +
							"was found for property " + key);
				}
				writer.startNode(PROPERTY);
				addAttribute(writer, PROPERTY_KEY, key);
				// A null value is written as a property with only a key, and on read the missing
				// value attribute gives null again.
				if (value != null) {
					addAttribute(writer, PROPERTY_VALUE, value);
				}
					writer.endNode();
			}
			writer.endNode(); // Properties
		}
	}

	/* (non-Javadoc)
	 * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
	 */
	@Override
	public BradatoPrincipal unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		String realmId = reader.getAttribute(REALM_ID);
		
		String principalId = reader.getAttribute(PRINCIPAL_ID);
		// The hex-encoded principal-id-data attribute is read only when principal-id is absent.
		// When both are missing or empty, the principal is built with a null id.
		if (principalId == null) {
			String principalIdData = reader.getAttribute(PRINCIPAL_ID_DATA);
			if (StringUtils.isNotEmpty(principalIdData)) {
				// "Anonymous" is taken literally instead of being decoded as hex.
				if ("Anonymous".equals(principalIdData)) {
					principalId = "Anonymous";
				} else {
					// SIDs are hex-encoded, so decode them before converting to the string form.
					try {
						byte[] bytes = Hex.decodeHex(principalIdData.toCharArray());
						principalId = SecurityUtils.getSidString(bytes);
					} catch (DecoderException e) {
						// Malformed hex, such as an odd number of digits or a non-hex character,
						// stops the whole unmarshal.
						throw new IllegalArgumentException("Error trying to decode SID: " + principalIdData, e);
					}
				}
			}
		}
		
		String principalName = reader.getAttribute(PRINCIPAL_NAME);
		// A missing principal-type attribute defaults to UNKNOWN.
		String principalType = getAttribute(reader, PRINCIPAL_TYPE, BradatoPrincipal.PrincipalType.UNKNOWN.toString());

		BradatoPrincipal principal = new BradatoPrincipal(realmId, principalId, principalName,
				BradatoPrincipal.PrincipalType.fromExternal(principalType)
		);

		String correlationIdStr = reader.getAttribute(CORRELATION_ID);
		if (correlationIdStr != null) {
			// UUID.fromString throws IllegalArgumentException on a malformed correlation id.
			principal.setCorrelationId(UUID.fromString(correlationIdStr));
		}

		// Child elements other than associations and properties are skipped. Each child is stepped
		// into and back out, so the reader stays aligned.
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String node = reader.getNodeName();
			if (node.equals(ASSOCIATIONS)) {
				unmarshalAssociations(reader, principal);
			} else if (node.equals(PROPERTIES)) {
				unmarshalProperties(reader, principal);
			}
			reader.moveUp();
		}

		return principal;
	}

	/**
	 * Reads the children of an associations element into group memberships on the principal.
	 * Entries with a missing or different predicate are dropped. A missing subject or object
	 * leaves a null key in the membership.
	 */
	protected static void unmarshalAssociations(HierarchicalStreamReader reader, BradatoPrincipal principal) {
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			if (ASSOCIATION.equals(reader.getNodeName()) || ALIAS.equals(reader.getNodeName())) {
				BradatoPrincipalKey subjectKey = null;
				String predicate = null;
				BradatoPrincipalKey objectKey = null;
				while (reader.hasMoreChildren()) {
					reader.moveDown();
					if (SUBJECT.equals(reader.getNodeName())) {
						String realmId = getAttribute(reader, REALM_ID, (String) null);
						String principalId = getAttribute(reader, PRINCIPAL_ID, (String) null);
						subjectKey = new BradatoPrincipalKey(realmId, principalId);
					} else if (PREDICATE.equals(reader.getNodeName())) {
						predicate = reader.getValue();
					} else if (OBJECT.equals(reader.getNodeName())) {
						String realmId = getAttribute(reader, REALM_ID, (String) null);
						String principalId = getAttribute(reader, PRINCIPAL_ID, (String) null);
						objectKey = new BradatoPrincipalKey(realmId, principalId);
					}
					reader.moveUp();
				}
				if ("is-member-of".equals(predicate)) {
					// The reader is back on the association or alias node here after the inner
					// moveUp calls, so getNodeName decides which kind to build.
					if (ALIAS.equals(reader.getNodeName())) {
						principal.addGroupMembership(new BradatoPrincipalAlias(subjectKey, objectKey));
					} else {
						principal.addGroupMembership(new BradatoGroupMembership(subjectKey, objectKey));
					}
				}
			}
			reader.moveUp();
		}
	}

	/**
	 * Reads property elements into the principal. A missing value attribute stores null, and other
	 * element names are ignored.
	 */
	protected static void unmarshalProperties(HierarchicalStreamReader reader, BradatoPrincipal principal) {
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			if (PROPERTY.equals(reader.getNodeName())) {
				String key = reader.getAttribute(PROPERTY_KEY);
				String value = reader.getAttribute(PROPERTY_VALUE);
				principal.setProperty(key, value);
			}
			reader.moveUp();
		}
	}

}
