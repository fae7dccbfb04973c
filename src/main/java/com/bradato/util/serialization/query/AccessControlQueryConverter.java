/*
 * Converts an AccessControlQuery to and from XML. Five optional string fields become attributes,
 * three nested queries sit in wrapper elements named query, acls and principal, and the unsecured
 * zones become zone elements under unsecuredZones. marshal and unmarshal mirror each other and
 * share the boost and parameter helpers and the mapper from the base classes, so an element or
 * attribute name changed in one must be changed in the other.
 */
package com.bradato.util.serialization.query;

import com.bradato.sdk.search.query.AccessControlQuery;
import com.bradato.sdk.search.query.Query;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * XStream converter for AccessControlQuery.
 *
 */
public class AccessControlQueryConverter extends AbstractQueryConverter {

    /**
     * The element name for this query in the XML.
     */
    public static final String ALIAS = "accessControlQuery";
    
    /**
     * Only the exact class matches, so a subclass of AccessControlQuery is not handled by this
     * converter.
     */
    @Override
    public boolean canConvert(Class clazz) {
        return AccessControlQuery.class.equals(clazz);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
       AccessControlQuery query = (AccessControlQuery)source;
        String field = query.getIdField();
        String aclField = query.getAclField();
        String allow = query.getAllowField();
        String deny = query.getDenyField();
        String anonymous = query.getAnonymousAcl();
        
        // Null fields are left out, and on reading a missing attribute comes back as null, so a
        // null field survives a round trip.
        if (field != null) {
            writer.addAttribute("on", field);
        }
        if (aclField != null) {
            writer.addAttribute("acl", aclField);
        }
        if (allow != null) {
            writer.addAttribute("allow", allow);
        }
        if (deny != null) {
            writer.addAttribute("deny", deny);
        }
        if (anonymous != null) {
            writer.addAttribute("anonymous", anonymous);
        }
        
        // Boost goes out with the other attributes before any child node, because XStream writers
        // accept attributes only before the first child is started.
        marshalBoost(query, writer);
        marshalParameters(query, writer, context);
        
        Query node = query.getQuery();
        if (node != null) {
            // The wrapper holds exactly one nested query element, and that element's own alias
            // tells unmarshal which converter to use.
            writer.startNode("query");
            marshalNode(node, writer, context, mapper);
            writer.endNode();
        }
        
        node = query.getAclQuery();
        if (node != null) {
            writer.startNode("acls");
            marshalNode(node, writer, context, mapper);
            writer.endNode();
        }
        
        node = query.getPrincipalQuery();
        if (node != null) {
            writer.startNode("principal");
            marshalNode(node, writer, context, mapper);
            writer.endNode();
        }
        
        List<String> zones = query.getUnsecuredZones();
        // A null list writes nothing, while an empty list writes an empty unsecuredZones element
        // that reads back as an empty list.
        if (zones != null) {
            writer.startNode("unsecuredZones");
            for (String zone : zones) {
                writer.startNode("zone");
                writer.setValue(zone);
                writer.endNode();
            }
            writer.endNode();
        }
    }

    @Override
    public AccessControlQuery unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        AccessControlQuery query = new AccessControlQuery();
        query.setIdField(reader.getAttribute("on"));
        query.setAclField(reader.getAttribute("acl"));
        query.setAllowField(reader.getAttribute("allow"));
        query.setDenyField(reader.getAttribute("deny"));
        query.setAnonymousAcl(reader.getAttribute("anonymous"));
        unmarshalBoost(query, reader);
        
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            String nodeName = reader.getNodeName();
            
            if (nodeName.equals("parameter")) {
                unmarshalParameter(query, reader, context);
            } else if (nodeName.equals("query")) {
                // Steps from the wrapper down to its single query element. unmarshalNode resolves
                // that element's class through the mapper and passes this query as the parent to
                // convertAnother. A repeated wrapper overwrites the earlier value.
                reader.moveDown();
                Query node = unmarshalNode(query, reader, context, mapper);
                query.setQuery(node);
                reader.moveUp();
            } else if (nodeName.equals("acls")) {
                reader.moveDown();
                Query node = unmarshalNode(query, reader, context, mapper);
                query.setAclQuery(node);
                reader.moveUp();
            } else if (nodeName.equals("principal")) {
                reader.moveDown();
                Query node = unmarshalNode(query, reader, context, mapper);
                query.setPrincipalQuery(node);
                reader.moveUp();
            } else if (nodeName.equalsIgnoreCase("unsecuredZones")) {
                List<String> zones = new ArrayList<String>();
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    zones.add(reader.getValue());
                    reader.moveUp();
                }
                query.setUnsecuredZones(zones);
            }
            // Children with any other name reach this point untouched and are skipped without
            // error.
            reader.moveUp();
        }
        return query;
    }

}
