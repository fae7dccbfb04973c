/*
 * Serializes a search document as a fields list, an optional feature vector and optional nested
 * child documents, and reads the same layout back. Each field value is wrapped in a value node
 * whose single child is named by the mapper's alias for the value's class, so unmarshal can
 * recover the class from that name before handing conversion to the context. Child documents are
 * converted recursively through the context.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.SearchField;
import com.bradato.sdk.search.SearchFieldValue;
import com.bradato.sdk.search.relevancy.RelevancyFeatureVector;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Iterator;

/**
 * Converter for a SearchDocument
 */
public class SearchDocumentConverter extends AbstractConverter {

  /* (non-Javadoc)
   * @see com.thoughtworks.xstream.converters.ConverterMatcher#canConvert(java.lang.Class)
   */
  @Override
  public boolean canConvert(Class clazz) {
    return SearchDocument.class.equals(clazz);
  }

  /* (non-Javadoc)
   * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
   */
  @Override
  public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {

    SearchDocument doc = (SearchDocument) value;
    long totalChildren = doc.getTotalChildren();
    // A total of -1 is left out, and unmarshal then passes the new document's own total as the
    // fallback.
    if (totalChildren != -1) {
      writer.addAttribute("totalChildren", Long.toString(totalChildren));
    }
    writer.startNode("fields");
    for (SearchField field : doc) {

      writer.startNode("field");
      writer.addAttribute("name", field.getName());

      for (Iterator iterator = field.iterator(); iterator.hasNext();) {
        SearchFieldValue fv = (SearchFieldValue) iterator.next();

        Object v = fv.getValue();
        writer.startNode("value");

        // The inner node's name records the value's type, and the context writes the value itself
        // inside it.
        writer.startNode(getAlias(v, mapper));
        context.convertAnother(v);
        writer.endNode();

        writer.endNode();

      }

      writer.endNode(); // end field
    }
    writer.endNode(); // end fields

    if (doc.getFeatures() != null) {
      RelevancyFeatureVector features = doc.getFeatures();
      writer.startNode("features");
      // Features are written by index as name and value pairs, which unmarshal adds back in the
      // same order.
      for (int i = 0; i < features.size(); i++) {
        writer.startNode("feature");
        writer.addAttribute("name", features.getFeatureName(i));
        writer.addAttribute("value", Float.toString(features.getFeatureValue(i)));
        writer.endNode();
      }
      writer.endNode();
    }

    // A document without children writes no children node at all.
    if (doc.getChildDocumentCount() != 0) {
      writer.startNode("children");
      for (SearchDocument child : doc.getChildDocuments()) {
        writer.startNode("document");
        context.convertAnother(child);
        writer.endNode();
      }
      writer.endNode();
    }

  }

  /* (non-Javadoc)
   * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
   */
  @Override
  public Object unmarshal(HierarchicalStreamReader reader,
      UnmarshallingContext context) {
    SearchDocument doc = new SearchDocument();
    doc.setTotalChildren(getAttribute(reader, "totalChildren", doc.getTotalChildren()));
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      String nodeName = reader.getNodeName();
      if (nodeName.equals("fields")) {

        while (reader.hasMoreChildren()) {

          reader.moveDown();

          SearchField field = new SearchField(reader.getAttribute("name"));

          while (reader.hasMoreChildren()) {

            // Descends twice, through the value node into its typed child whose name gives the
            // class to convert; the two moveUp calls below must match these.
            reader.moveDown();
            reader.moveDown();

            Object value = context.convertAnother(doc, getClass(reader, mapper));
            field.addValue(SearchFieldValue.valueOf(value));

            reader.moveUp();
            reader.moveUp();

          }

          doc.setField(field);
          reader.moveUp();
        }
      } else if (nodeName.equals("features")) {
        RelevancyFeatureVector features = new RelevancyFeatureVector();
        while (reader.hasMoreChildren()) {
          reader.moveDown();

          features.addFeature(reader.getAttribute("name"), Float.parseFloat(reader.getAttribute("value")));

          reader.moveUp();
        }
        doc.setFeatures(features);
      } else if (nodeName.equals("children")) {
        while (reader.hasMoreChildren()) {
          reader.moveDown();

          // Child node names are not checked; each child is converted as a SearchDocument with
          // this document as parent.
          doc.addChildDocument((SearchDocument) context.convertAnother(doc, SearchDocument.class));

          reader.moveUp();
        }
      }
      // Unknown top-level children are stepped over as well.
      reader.moveUp();
    }
    return doc;
  }

}
