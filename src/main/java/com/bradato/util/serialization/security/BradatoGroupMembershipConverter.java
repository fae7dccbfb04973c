/*
 * Converts a BradatoGroupMembership to and from an element with two children, principal and group,
 * each holding a BradatoPrincipalKey converted through the context. unmarshal accepts the two
 * children in either order and requires both before building the membership.
 */
package com.bradato.util.serialization.security;

import com.bradato.sdk.security.BradatoGroupMembership;
import com.bradato.sdk.security.BradatoPrincipalKey;
import com.bradato.util.serialization.AbstractConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * The Converter for {@link com.bradato.sdk.security.BradatoGroupMembership}.
 */
public class BradatoGroupMembershipConverter extends AbstractConverter {
    private static final String PRINCIPAL = "principal";
    private static final String GROUP = "group";

    @Override
    public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
        BradatoGroupMembership gm = (BradatoGroupMembership) source;
        // principal is written before group, but the reader does not depend on this order.
        writer.startNode(PRINCIPAL);
        context.convertAnother(gm.getPrincipalKey());
        writer.endNode();

        writer.startNode(GROUP);
        context.convertAnother(gm.getGroupKey());
        writer.endNode();
    }

    @Override
    public BradatoGroupMembership unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
        BradatoPrincipalKey principal = null, group = null;

        while (reader.hasMoreChildren()) {
            reader.moveDown();
            if (PRINCIPAL.equals(reader.getNodeName())) {
                // The key is converted with no parent object. A repeated principal or group child
                // overwrites the earlier one, and children with other names are skipped.
                principal = (BradatoPrincipalKey) context.convertAnother(null, BradatoPrincipalKey.class);
            }
            else if (GROUP.equals(reader.getNodeName())) {
                group = (BradatoPrincipalKey) context.convertAnother(null, BradatoPrincipalKey.class);
            }
            reader.moveUp();
        }

        // Both keys are required because the membership is built through its two-key constructor.
        // A missing child fails here with IllegalStateException instead of producing a half-filled
        // object.
        if (principal == null || group == null) {
            throw new IllegalStateException("Unable to unmarshal group membership: expected principal and group");
        }

        return new BradatoGroupMembership(principal, group);
    }

    @Override
    public boolean canConvert(Class type) {
        return BradatoGroupMembership.class.equals(type);
    }
}
