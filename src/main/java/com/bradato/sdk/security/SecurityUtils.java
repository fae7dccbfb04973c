package com.bradato.sdk.security;

import com.bradato.sdk.ingest.DocumentMode;
import com.bradato.sdk.ingest.IngestDocument;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Builds the documents that carry security data to the index, and converts Windows security
 * identifiers. A principal is indexed as a document that carries it, with the id
 * {@code realm:principal} (each part URL-encoded), so it can be deleted by its key alone.
 */
public final class SecurityUtils {

  private SecurityUtils() {
  }

  /**
   * Attaches the ACL to the document.
   *
   * @return the document
   */
  public static IngestDocument attachAcl(final IngestDocument doc, final BradatoAcl acl) {
    // The document is changed in place and returned as is.
    doc.setAcl(acl);
    return doc;
  }

  /**
   * @return a document that adds or replaces the principal, with its correlation id
   */
  public static IngestDocument createIngestDocument(final BradatoPrincipal principal) {
    // The id comes from realm and id alone, so feeding the same principal again replaces the
    // earlier document.
    final IngestDocument doc = new IngestDocument(getDocumentId(principal.getRealmId(), principal.getPrincipalId()),
        DocumentMode.ADD);
    doc.setCorrelationId(principal.getCorrelationId());
    doc.setPrincipal(principal);
    return doc;
  }

  /**
   * @return a document that deletes the principal with this key; it carries a principal of that
   *         key, of type UNKNOWN and without a name
   */
  public static IngestDocument createDeleteDocument(final BradatoPrincipalKey key) {
    // The same id as createIngestDocument gives, so this deletes the document that one added.
    final IngestDocument doc = new IngestDocument(getDocumentId(key.getRealmId(), key.getPrincipalId()),
        DocumentMode.DELETE);
    doc.setPrincipal(new BradatoPrincipal(key.getRealmId(), key.getPrincipalId(), null,
        BradatoPrincipal.PrincipalType.UNKNOWN));
    return doc;
  }

  private static String getDocumentId(final String realmId, final String principalId) {
    // Each part is URL-encoded so a ':' inside a part cannot be mistaken for the separator, e.g.
    // "corp" and "a:b" give "corp:a%3Ab"; a null part is left empty.
    return encode(realmId) + ':' + encode(principalId);
  }

  private static String encode(final String s) {
    return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
  }

  /**
   * Converts a binary Windows security identifier to its string form, such as
   * "S-1-5-21-1004336348-1177238915-682003330-512": the revision, the identifier authority (in
   * hexadecimal as "0x..." when it needs more than 32 bits) and each sub-authority.
   *
   * @param sid the revision byte, the sub-authority count byte, the 6-byte big-endian identifier
   *          authority, then the count of 4-byte little-endian sub-authorities
   * @throws IllegalArgumentException when the length does not fit that form
   */
  public static String getSidString(final byte[] sid) {
    // The length is checked before sid[1] is read; the count is taken unsigned, e.g. 5
    // sub-authorities need 8 + 20 = 28 bytes.
    if (sid.length < 8 || sid.length != 8 + 4 * (sid[1] & 0xFF)) {
      throw new IllegalArgumentException("Not a security identifier of " + sid.length + " bytes");
    }
    long authority = 0;
    for (int i = 2; i < 8; i++) {
      // Six big-endian bytes make at most 48 bits, so the value always fits in a long.
      authority = (authority << 8) | (sid[i] & 0xFF);
    }
    final StringBuilder sb = new StringBuilder("S-").append(sid[0] & 0xFF).append('-');
    // Values of 2^32 and above are written as 12 hex digits, all six bytes.
    sb.append(authority < (1L << 32) ? Long.toString(authority) : String.format("0x%012X", authority));
    for (int i = 8; i < sid.length; i += 4) {
      // Masking with 0xFFL keeps each byte unsigned, so sub lies in 0..2^32-1; bytes 00 02 00 00
      // give 512.
      final long sub = (sid[i] & 0xFFL) | (sid[i + 1] & 0xFFL) << 8 | (sid[i + 2] & 0xFFL) << 16
          | (sid[i + 3] & 0xFFL) << 24;
      sb.append('-').append(sub);
    }
    return sb.toString();
  }
}
