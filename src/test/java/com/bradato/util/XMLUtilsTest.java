/*
 * Checks XMLUtils on both dom4j and W3C DOM documents. The tests cover parsing, XPath selection of
 * lists, single nodes and first values, and pretty printing with a two-space indent. They also
 * cover merging xsi:schemaLocation pairs from one document into another, running an XSLT
 * stylesheet over the XML of a serialized object, and a validating parse of a document that names
 * an external DTD that does not exist.
 */
package com.bradato.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradato.sdk.admin.Ping;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.dom4j.Document;
import org.junit.Test;

public class XMLUtilsTest {

  @Test
  public void parsesSelectsAndPrettyPrints() throws Exception {
    final Document doc = XMLUtils.parse("<a><b n='1'>x</b><b n='2'>y</b></a>");
    assertEquals(2, XMLUtils.selectElements(doc, "/a/b").size());
    assertEquals("y", XMLUtils.getFirstNodeValue(doc, "/a/b[@n='2']"));
    assertEquals("1", XMLUtils.getFirstElement(doc.getRootElement(), "b").attributeValue("n"));
    // The first argument is the failure message, so a failed check prints the whole output; each
    // child must start on a new line indented by two spaces.
    assertTrue(XMLUtils.prettyPrint(doc), XMLUtils.prettyPrint(doc).contains("\n  <b n=\"1\">x</b>"));
    final org.w3c.dom.Document w3c = XMLUtils.parseAsW3c("<a><b n='1'>x</b><b n='2'>y</b></a>");
    assertEquals(2, XMLUtils.selectNodes(w3c, "/a/b").size());
    assertEquals("y", ((org.w3c.dom.Node) XMLUtils.selectSingleNode(w3c, "/a/b[@n='2']")).getTextContent());
    // The W3C document must pretty-print with the same layout as the dom4j one.
    assertTrue(XMLUtils.prettyPrint(w3c), XMLUtils.prettyPrint(w3c).contains("\n  <b n=\"1\">x</b>"));
  }

  @Test
  public void mergesSchemaLocations() throws Exception {
    // Single quotes inside the Java string keep the XML attribute values quoted without escaping.
    final String xsi = "xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:schemaLocation=";
    final Document src = XMLUtils.parse("<a " + xsi + "'urn:a a.xsd urn:b b.xsd'/>");
    // &#10; is a newline character reference, so dest starts with three spaces inside its first
    // pair and a line break between its two pairs.
    final Document dest = XMLUtils.parse("<a " + xsi + "'urn:c   c.xsd&#10;urn:a a.xsd'/>");
    XMLUtils.mergeSchemaLocations(src, dest);
    // urn:a, already in dest, is not added again; only the missing urn:b pair is appended after
    // one space, and the spacing already in dest is left as it was.
    assertEquals("urn:c   c.xsd\nurn:a a.xsd urn:b b.xsd",
        dest.getRootElement().attributeValue(XMLUtils.SCHEMA_LOCATION));
  }

  @Test
  public void transformsTheSerializedObject() throws Exception {
    final String xslt = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
        + "<xsl:output method='text'/><xsl:template match='/'>from <xsl:value-of select='/ping/@fromHost'/>"
        + "</xsl:template></xsl:stylesheet>";
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The Ping is serialized to XML before the stylesheet runs, so /ping/@fromHost reads its host;
    // the text output method writes the result without an XML declaration.
    XMLUtils.transform(new Ping("host1"), new ByteArrayInputStream(xslt.getBytes(StandardCharsets.UTF_8)), out);
    assertEquals("from host1", out.toString("UTF-8"));
  }

  @Test
  public void validatingParseLeavesAnExternalDtdUnread() throws Exception {
    // The second argument asks for a validating parse, yet the parse still succeeds although
    // absent.dtd cannot be read, and the content stays intact.
    final org.w3c.dom.Document w3c = XMLUtils.parseAsW3c("<!DOCTYPE a SYSTEM 'absent.dtd'><a>x</a>", true);
    assertEquals("x", w3c.getDocumentElement().getTextContent());
  }
}
