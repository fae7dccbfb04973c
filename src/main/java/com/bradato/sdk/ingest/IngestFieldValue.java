package com.bradato.sdk.ingest;

import com.bradato.sdk.token.TokenList;
import com.bradato.util.DateUtils;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Node;

/**
 * One value of an {@link IngestField}: a string, number, boolean, date, geo shape or point, XML
 * document or {@link ContentPointer}, with an optional language and optional tokens that give its
 * analysis.
 */
public class IngestFieldValue implements Serializable {

  private static final long serialVersionUID = 2350711981602012264L;

  /** The size counted for a value of fixed size, such as a number or a date. */
  private static final int FIXED_SIZE = 8;

  private final Object value;
  private Locale locale;
  private TokenList tokenList;

  public IngestFieldValue(final Object value) {
    this.value = value;
  }

  /**
   * @return the value itself when it is an IngestFieldValue already, otherwise a new one holding it
   */
  public static IngestFieldValue valueOf(final Object value) {
    // No copy is made: setting locale or tokens on the result also changes the value passed in.
    return value instanceof IngestFieldValue ? (IngestFieldValue) value : new IngestFieldValue(value);
  }

  public Object getValue() {
    return value;
  }

  /**
   * @return the value as text: a date in ISO 8601 form in UTC, an XML node as its text content,
   *         anything else by its toString(); null for null
   */
  public String stringValue() {
    if (value instanceof Date) {
      // Pattern and zone are fixed, so the text does not depend on the default time zone.
      return DateUtils.formatDate((Date) value, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils.UTC);
    } else if (value instanceof Node) {
      return ((Node) value).getTextContent();
    }
    return value == null ? null : value.toString();
  }

  /**
   * @return the estimated size of the value in bytes as sent: text by its length, in-memory
   *         content by its bytes, stored content only by its id; tokens are not counted
   */
  public long getEstimatedSize() {
    // Must come before the ContentPointer check, since this class is one too and its bytes are
    // sent. E.g. 1000 bytes with id "f1" give 1002.
    if (value instanceof ByteArrayContentPointer) {
      return ((ByteArrayContentPointer) value).getSize() + length(((ContentPointer) value).getId());
    } else if (value instanceof ContentPointer) {
      return length(((ContentPointer) value).getId()) + length(((ContentPointer) value).getStoreName());
    } else if (value instanceof Number || value instanceof Boolean || value instanceof Date) {
      return FIXED_SIZE;
    }
    // Everything else counts its text length, so an XML node counts only its text content.
    return length(stringValue());
  }

  private static int length(final String s) {
    return s == null ? 0 : s.length();
  }

  public Locale getLocale() {
    return locale;
  }

  public void setLocale(final Locale locale) {
    this.locale = locale;
  }

  public TokenList getTokenList() {
    return tokenList;
  }

  public void setTokenList(final TokenList tokenList) {
    this.tokenList = tokenList;
  }

  @Override
  public int hashCode() {
    // Nodes hash as 0 because equals compares them by content with isEqualNode, which a node's own
    // hashCode need not agree with.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(value instanceof Node ? 0 : ObjectUtils.hashCode(value), locale), tokenList);
  }

  /**
   * Values are equal when they hold equal values (XML nodes compared by content), with the same
   * language and tokens.
   */
  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof IngestFieldValue)) {
      return false;
    }
    final IngestFieldValue o = (IngestFieldValue) obj;
    final boolean sameValue = value instanceof Node && o.value instanceof Node
        ? ((Node) value).isEqualNode((Node) o.value) : ObjectUtils.equals(value, o.value);
    return sameValue && ObjectUtils.equals(locale, o.locale) && ObjectUtils.equals(tokenList, o.tokenList);
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
