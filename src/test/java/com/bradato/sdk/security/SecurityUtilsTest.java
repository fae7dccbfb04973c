/*
 * Checks that SecurityUtils renders binary security identifiers as text, both through the
 * principal converter reading hex principal data and directly from bytes. It also checks that a
 * principal's add document and delete document share one id, built from its realm and principal
 * id.
 */
package com.bradato.sdk.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.bradato.sdk.ingest.DocumentMode;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.util.XStreamSerializer;
import com.bradato.util.serialization.security.BradatoPrincipalConverter;
import com.thoughtworks.xstream.io.xml.DomDriver;

import org.junit.Test;

public class SecurityUtilsTest {

  @Test
  public void readsBinarySidsOfPrincipals() throws Exception {
    final XStreamSerializer xs = new XStreamSerializer("security-test", new DomDriver()) {
    };
    xs.registerConverter(BradatoPrincipalConverter.class);
    // The alias lets the XML use a short "principal" element for BradatoPrincipal.
    xs.addAlias("principal", BradatoPrincipal.class);
    // BUILTIN\Administrators: revision 1, 2 sub-authorities, authority 5, then 32 and 544
    final BradatoPrincipal p = (BradatoPrincipal) xs.deserialize(
        "<principal realm-id='ad' principal-id-data='01020000000000052000000020020000'/>");
    assertEquals("S-1-5-32-544", p.getPrincipalId());
    assertEquals("S-1-0x123456789ABC", SecurityUtils.getSidString(
        new byte[] { 1, 0, 0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC }));
    try {
      SecurityUtils.getSidString(new byte[] { 1, 2, 0, 0, 0, 0, 0, 5, 32, 0, 0, 0 });
      throw new AssertionError();
    } catch (final IllegalArgumentException expected) {
      // one sub-authority short
    }
  }

  @Test
  public void principalDocumentsAreAddedAndDeletedByKey() {
    final BradatoPrincipal p = new BradatoPrincipal("ad:1", "S-1-5-32-544", "Admins", BradatoPrincipal.PrincipalType.GROUP);
    final IngestDocument add = SecurityUtils.createIngestDocument(p);
    final IngestDocument delete = SecurityUtils.createDeleteDocument(new BradatoPrincipalKey("ad:1", "S-1-5-32-544"));
    assertEquals(DocumentMode.ADD, add.getMode());
    assertEquals(DocumentMode.DELETE, delete.getMode());
    // The delete document is built from a key alone, yet it gets the same id as the add document
    // built from the full principal.
    assertEquals(add.getId(), delete.getId());
    assertEquals(p, add.getPrincipal());
    // "ad:1" with "S-1-5-32-544" and "ad" with "1:S-1-5-32-544" would read the same if joined with
    // ":", yet they give different ids, so the split between realm and principal id affects the
    // id.
    assertNotEquals(add.getId(), SecurityUtils.createDeleteDocument(new BradatoPrincipalKey("ad", "1:S-1-5-32-544")).getId());
  }
}
