/*
 * Converts a BradatoAcl to and from an element that carries the ACL name as an attribute and holds
 * an acl-entries element with one acl-entry per entry. Each entry records its negative flag as an
 * attribute, an optional principal converted through the context, and a permissions element
 * listing one permission child per permission type. unmarshal gathers the entries through
 * unmarshalAclEntry into a list that is added to the new ACL at the end. fromXml offers a static
 * route from a dom4j element through the shared XMLSerializer.
 */
package com.bradato.util.serialization.security;

import com.bradato.sdk.security.BradatoAcl;
import com.bradato.sdk.security.BradatoAclEntry;
import com.bradato.sdk.security.BradatoPermission;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.util.XMLSerializer;
import com.bradato.util.serialization.AbstractConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;

/**
 * The Converter for {@link com.bradato.sdk.security.BradatoAcl}.
 */
public class BradatoAclConverter extends AbstractConverter {

    /**
     * Element and attribute names of the serialized form. marshal and unmarshal must use the same
     * constants, or data already written will no longer read back.
     */
    private static final String ACL = "acl";
    private static final String ACL_NAME = "name";
    private static final String ACL_ENTRIES = "acl-entries";
    private static final String ACL_ENTRY = "acl-entry";
    private static final String PERM_TYPE = "perm-type";
    private static final String PERMISSION = "permission";
    private static final String PERMISSIONS = "permissions";
    private static final String PRINCIPAL = "principal";
    private static final String IS_NEGATIVE = "is-negative";

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        BradatoAcl acl = (BradatoAcl) source;

        addAttribute(writer, ACL_NAME, acl.getName());

        writer.startNode(ACL_ENTRIES);
        // The ACL is iterated directly, so entries are written in the order its iterator yields
        // them.
        for (BradatoAclEntry entry : acl) {
            List<BradatoPermission> perms = entry.getPermissions();
            boolean isNeg = entry.isNegative();
            writer.startNode(ACL_ENTRY);
            // is-negative is written for every entry, true or false, before any child element as
            // XStream requires.
            addAttribute(writer, IS_NEGATIVE, isNeg);

            // An entry without a principal has no principal child, and unmarshalAclEntry then
            // leaves the principal unset.
            if (entry.getBradatoPrincipal() != null) {
                writer.startNode(PRINCIPAL);
                context.convertAnother(entry.getBradatoPrincipal());
                writer.endNode();
            }

            // The permissions element is written for every entry, and is empty when the entry has
            // no permissions.
            writer.startNode(PERMISSIONS);
            for (BradatoPermission perm : perms) {
                writer.startNode(PERMISSION);
                addAttribute(writer, PERM_TYPE, perm.getPermissionType());
                writer.endNode();
            }
            writer.endNode();

            writer.endNode(); // end acl-entry
        }
        writer.endNode(); // end acl-entries

    }

    @Override
    public BradatoAcl unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        String aclName = reader.getAttribute(ACL_NAME);
        BradatoAcl acl = new BradatoAcl(aclName);

        List<BradatoAclEntry> entries = new ArrayList<>();
        String node;
        // Only an acl-entries child is read; any other top-level child is entered and left without
        // effect. Within acl-entries, only acl-entry children become entries.
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            node = reader.getNodeName();

            // ACL ENTRIES
            if (node.equals(ACL_ENTRIES)) {
                // ACL ENTRY
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    if (ACL_ENTRY.equals(reader.getNodeName())) {
                        entries.add(unmarshalAclEntry(reader, context));
                    }
                    reader.moveUp();
                }

            }

            reader.moveUp();
        }

        // Entries are added in one call after all have been read, keeping document order.
        acl.addEntries(entries);
        return acl;
    }

    private BradatoAclEntry unmarshalAclEntry(HierarchicalStreamReader reader, UnmarshallingContext context) {
        BradatoAclEntry entry = new BradatoAclEntry();
        // A missing is-negative attribute falls back to false, so the entry stays positive unless
        // the attribute says true.
        boolean isNeg = getAttribute(reader, IS_NEGATIVE, false);
        if (isNeg) {
            entry.setNegativePermissions();
        }

        String node;
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            node = reader.getNodeName();
            if (PRINCIPAL.equals(node)) {
                // The principal is converted in place as a BradatoPrincipal with the entry as
                // parent; a second principal child would replace the first.
                entry.setPrincipal((BradatoPrincipal) context.convertAnother(entry, BradatoPrincipal.class));
            }
            else if (PERMISSIONS.equals(node)) {
                // Every child of permissions is read for its perm-type, whatever its name. An
                // empty or missing perm-type, read with an empty-string fallback, adds no
                // permission.
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    node = reader.getNodeName();
                    String permType = AbstractConverter.getAttribute(reader, PERM_TYPE, "");
                    if (StringUtils.isNotEmpty(permType)) {
                        entry.addPermission(new BradatoPermission(permType));
                    }
                    reader.moveUp();
                }
            }
            reader.moveUp();
        }

        return entry;
    }

    @Override
    public boolean canConvert(Class type) {
        return BradatoAcl.class.equals(type);
    }

    /**
     * Wraps the checked ClassNotFoundException in a RuntimeException. If the element deserializes
     * to something other than a BradatoAcl, the cast throws ClassCastException.
     */
    public static BradatoAcl fromXml(Element aclEl) {
        try {
            return (BradatoAcl) XMLSerializer.getInstance().deserialize(aclEl);
        }
        catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
