/*
 * Converts an IngestDocument to and from a node that carries id, mode, locale and correlationId
 * attributes. It can have optional acl, principal and groupMembership children, each handled by
 * its own converter, and a "fields" element holding field and value nodes. Each value node may
 * hold a "tokens" child and a child named after the value's type alias. The static unmarshal fills
 * in a document created elsewhere and keeps that document's locale and mode when the attributes
 * are absent. A RuntimeException while reading a field is logged with the field name and document
 * id, then rethrown.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.error.KernelError;
import com.bradato.sdk.ingest.DocumentMode;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.ingest.IngestField;
import com.bradato.sdk.ingest.IngestFieldValue;
import com.bradato.sdk.security.BradatoAcl;
import com.bradato.sdk.security.BradatoGroupMembership;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.sdk.token.TokenList;
import com.bradato.util.BradatoLogger;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Locale;
import java.util.UUID;

/**
 * Converter for serializing IngestDocument instances.
 */
public class IngestDocumentConverter extends AbstractConverter {
  /**
   * Used to log field deserialization failures before they are rethrown.
   */
  private static final BradatoLogger log = BradatoLogger.getLogger(IngestDocumentConverter.class);

  @SuppressWarnings("rawtypes")  // For the XStream API
  @Override
  public boolean canConvert(Class clazz) {
    return IngestDocument.class.equals(clazz);
  }

  @Override
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    IngestDocument doc = (IngestDocument) source;
    DocumentMode mode = doc.getMode();
    if (doc.getId() != null) {
      writer.addAttribute("id", doc.getId());
    }
    // Only modes other than ADD are written; on read, a missing mode leaves the document's
    // existing mode unchanged.
    if (mode != DocumentMode.ADD) {
      writer.addAttribute("mode", mode.toString());
    }
    if (doc.getLocale() != null) {
      // Only the language code is written, so any country or variant of the locale is lost in the
      // round trip.
      writer.addAttribute("locale", doc.getLocale().getLanguage());
    }
    
    addAttribute(writer, "correlationId", doc.getCorrelationId());

    if (doc.getAcl() != null) {
      writer.startNode("acl");
      context.convertAnother(doc.getAcl());
      writer.endNode();
    }
    if (doc.getPrincipal() != null) {
      writer.startNode("principal");
      context.convertAnother(doc.getPrincipal());
      writer.endNode();
    }
    if (doc.getGroupMembership() != null) {
      writer.startNode("groupMembership");
      context.convertAnother(doc.getGroupMembership());
      writer.endNode();
    }

    // The "fields" element is always written, even for a document with no fields.
    writer.startNode("fields");
    for (IngestField f : doc) {
      writer.startNode("field");
      addAttribute(writer, "name", f.getName());
      // Field-level and value-level locales both use a "language" attribute, one on the field node
      // and one on each value node.
      addAttribute(writer, "language", f.getLocale());
      for (IngestFieldValue fieldValue : f) {
        writer.startNode("value");
        addAttribute(writer, "language", fieldValue.getLocale());
        // Tokens are written before the value, but unmarshalFields goes by node name, so this
        // order is not required when reading.
        if (fieldValue.getTokenList() != null) {
          writer.startNode("tokens");
          context.convertAnother(fieldValue.getTokenList());
          writer.endNode();
        }

        Object value = fieldValue.getValue();
        if (value != null) {
          // The element name identifies the value's type, which unmarshalFields resolves with
          // getClass(reader, mapper) to choose a converter.
          writer.startNode(getAlias(value, mapper));
          context.convertAnother(value);
          writer.endNode();
        }
        writer.endNode();
      }
      writer.endNode();
    }
    writer.endNode();
  }


  @Override
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    // The id is taken from the root node's attributes before the static unmarshal moves into any
    // children.
    IngestDocument doc = new IngestDocument(reader.getAttribute("id"));
    unmarshal(doc, reader, context, mapper);
    return doc;
  }

  /**
   * Fills in any un-populated values in the given document, based on the contents of the XML
   * document provided.
   * @param doc The document to fill in.
   * @param reader The reader to get data from.  This reader must be on the "document" node.
   */
  public static void unmarshal(IngestDocument doc, HierarchicalStreamReader reader, UnmarshallingContext context, Mapper mapper) {
    // The document's existing locale acts as the default when the attribute is absent.
    doc.setLocale(getAttribute(reader, "locale", doc.getLocale()));
    doc.setMode(DocumentMode.valueOf(getAttribute(reader, "mode", doc.getMode())));

    String correlationId = reader.getAttribute("correlationId");
    if (correlationId != null) {
      // A correlationId that is not a valid UUID makes UUID.fromString throw
      // IllegalArgumentException; an absent one leaves the document's value untouched.
      doc.setCorrelationId((UUID.fromString(correlationId)));
    }
    
    while (reader.hasMoreChildren()) {
      reader.moveDown();

      String nodeName = reader.getNodeName();
      // Children with other names are skipped, and the moveUp below returns the reader to the
      // document node either way.
      if (nodeName.equals("fields")) {
        unmarshalFields(doc, reader, context, mapper);
      } else if (nodeName.equals("acl")) {
        doc.setAcl((BradatoAcl)context.convertAnother(doc, BradatoAcl.class));
      } else if (nodeName.equals("principal")) {
        doc.setPrincipal((BradatoPrincipal)context.convertAnother(doc, BradatoPrincipal.class));
      } else if (nodeName.equals("groupMembership")) {
        doc.setGroupMembership((BradatoGroupMembership)context.convertAnother(doc, BradatoGroupMembership.class));
      }

      reader.moveUp();
    }
  }

  private static void unmarshalFields(IngestDocument doc, HierarchicalStreamReader reader,
      UnmarshallingContext context, Mapper mapper) {
    // The reader is on the "fields" node here; every child is treated as a field without checking
    // its name.
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      IngestField f = new IngestField(reader.getAttribute("name"));
      // Covers parsing the whole field, so a failure is logged with context and rethrown before
      // setField runs, and a partial field is never stored.
      try {
      f.setLocale(getAttribute(reader, "language", f.getLocale()));
      while (reader.hasMoreChildren()) {
        reader.moveDown();
        String fieldNode = reader.getNodeName();
        if (fieldNode.equals("value")) {
          // If a value node has no typed child, fieldValue stays null and the node is dropped
          // along with any tokens or language it carried.
          IngestFieldValue fieldValue = null;
          Locale locale = getAttribute(reader, "language", (Locale)null);
          TokenList tokens = null;
          while (reader.hasMoreChildren()) {
            reader.moveDown();
            String node = reader.getNodeName();
            if ("tokens".equals(node)) {
              tokens = (TokenList)context.convertAnother(f, TokenList.class);
            } else {
              // Any child other than "tokens" is taken as the value, and if there are several, the
              // last one wins.
              fieldValue = IngestFieldValue.valueOf(context.convertAnother(f, getClass(reader, mapper)));
            }
            reader.moveUp();
          }
          if (fieldValue != null) {
            fieldValue.setLocale(locale);
            fieldValue.setTokenList(tokens);
            f.addValue(fieldValue);
          }
        }
        reader.moveUp();
      }
      } catch (RuntimeException re) {
        log.error(KernelError.DESERIALIZATION_ERROR, re, "Failed to unmarshal field %s for %s", f.getName(), doc.getId());
        throw re;
      }
      doc.setField(f);
      // Returns from the field node to "fields" so the outer loop can move to the next field.
      reader.moveUp();
    }
  }
}
