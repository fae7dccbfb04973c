package com.bradato.sdk.esb;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The id of a message within its client and workflow: a dotted sequence of numbers, such as "7"
 * for the seventh message a client sent, or "7.2" for the second message made from it. It also
 * records how many messages were made from this one.
 */
public class MessageId implements Comparable<MessageId>, Serializable {

  private static final long serialVersionUID = 6178400339802512367L;

  private final long[] parts;
  /**
   * Not part of equals, hashCode or compareTo, so it may change while the id is a map key.
   */
  private int numberOfChildren;

  public MessageId(final long id) {
    this(new long[] { id });
  }

  protected MessageId(final long[] parts) {
    // Copied here and in getParts, so no caller can change the parts afterwards.
    this.parts = parts.clone();
  }

  /**
   * Reads the form {@link #stringValue()} writes; an empty text gives an id with no parts.
   *
   * @throws NumberFormatException when a part is no number
   */
  public static MessageId valueOf(final String value) {
    if (value == null || value.isEmpty()) {
      return new MessageId(new long[0]);
    }
    // "7.2" gives {7, 2}; an empty part, as in "7..2", makes parseLong throw.
    final String[] s = value.split("\\.");
    final long[] parts = new long[s.length];
    for (int i = 0; i < s.length; i++) {
      parts[i] = Long.parseLong(s[i]);
    }
    return new MessageId(parts);
  }

  /**
   * @return the parts joined by dots, e.g. "7.2"
   */
  public String stringValue() {
    final StringBuilder sb = new StringBuilder();
    for (final long part : parts) {
      if (sb.length() > 0) {
        sb.append('.');
      }
      sb.append(part);
    }
    return sb.toString();
  }

  public long[] getParts() {
    return parts.clone();
  }

  public int getNumberOfChildren() {
    return numberOfChildren;
  }

  public void setNumberOfChildren(final int numberOfChildren) {
    this.numberOfChildren = numberOfChildren;
  }

  /**
   * Orders part by part; an id comes before the ids made from it.
   */
  @Override
  public int compareTo(final MessageId o) {
    // Compares numerically, so 7 < 7.1 < 7.2 < 7.10 < 8; a prefix sorts before the ids made from
    // it.
    for (int i = 0; i < parts.length && i < o.parts.length; i++) {
      final int c = Long.compare(parts[i], o.parts[i]);
      if (c != 0) {
        return c;
      }
    }
    return Integer.compare(parts.length, o.parts.length);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(parts);
  }

  @Override
  public boolean equals(final Object obj) {
    // The exact class is required, so an id never equals a GroupedMessageId with the same parts.
    return obj != null && obj.getClass() == getClass() && Arrays.equals(parts, ((MessageId) obj).parts);
  }

  @Override
  public String toString() {
    return stringValue();
  }
}
