/*
 * Wraps a single field value and converts it to and from a compact binary form. writeExternal
 * picks a type byte from the value's runtime class and writes its payload. readExternal reads that
 * byte back and rebuilds a value of the matching Java type into this instance. The two methods
 * must share the same codes and payload orders, since a reader has only the type byte to go on. A
 * value with no dedicated code is written as its string and therefore reads back as a String.
 */
package com.bradato.sdk.search;

import com.bradato.sdk.geo.Circle;
import com.bradato.sdk.geo.Ellipse;
import com.bradato.sdk.geo.Point;
import com.bradato.sdk.geo.Polygon;
import com.bradato.sdk.geo.Rectangle;
import com.bradato.util.ObjectUtils;
import com.bradato.util.SerializationUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * One value of a {@link SearchField}. Its binary form (for streamed results) is a type byte
 * followed by the value, with the type codes of the ingest document stream
 * ({@code client.streaming.DocumentSerializer}): int, long, float, double, true, false, point,
 * date (milliseconds), string, big integer and big decimal (as strings), and the shapes. Other
 * values are written as the string of their {@code toString()}.
 */
public class SearchFieldValue implements Serializable {

  private static final long serialVersionUID = -7861432270553021648L;

  private static final byte INTEGER_TYPE = 0x01;
  private static final byte LONG_TYPE = 0x02;
  private static final byte FLOAT_TYPE = 0x03;
  private static final byte DOUBLE_TYPE = 0x04;
  private static final byte TRUE_TYPE = 0x05;
  private static final byte FALSE_TYPE = 0x06;
  private static final byte POINT_TYPE = 0x07;
  private static final byte DATE_TYPE = 0x08;
  private static final byte STRING_TYPE = 0x09;
  private static final byte BIG_INTEGER_TYPE = 0x0A;
  private static final byte BIG_DECIMAL_TYPE = 0x0B;
  private static final byte CIRCLE_TYPE = 0x0F;
  private static final byte ELLIPSE_TYPE = 0x10;
  private static final byte POLYGON_TYPE = 0x11;
  private static final byte RECTANGLE_TYPE = 0x12;

  /**
   * Set by the private constructor or by readExternal; its runtime class decides which type byte
   * writeExternal emits.
   */
  private Object value;

  /**
   * An empty value, to fill with {@link #readExternal(DataInputStream)}.
   */
  public SearchFieldValue() {
  }

  private SearchFieldValue(final Object value) {
    this.value = value;
  }

  public static SearchFieldValue valueOf(final Object value) {
    return new SearchFieldValue(value);
  }

  public Object getValue() {
    return value;
  }

  /**
   * Writes the value in its binary form.
   */
  public void writeExternal(final DataOutputStream out) throws IOException {
    // The instanceof checks run in order, and only instances of the listed classes get a dedicated
    // code. A Short 5, for example, matches none of them and is written as the string "5", so it
    // reads back as a String.
    if (value instanceof Integer) {
      out.writeByte(INTEGER_TYPE);
      out.writeInt((Integer) value);
    } else if (value instanceof Long) {
      out.writeByte(LONG_TYPE);
      out.writeLong((Long) value);
    } else if (value instanceof Float) {
      out.writeByte(FLOAT_TYPE);
      out.writeFloat((Float) value);
    } else if (value instanceof Double) {
      out.writeByte(DOUBLE_TYPE);
      out.writeDouble((Double) value);
    } else if (value instanceof Boolean) {
      // Booleans carry their value in the type byte itself, so no payload follows.
      out.writeByte((Boolean) value ? TRUE_TYPE : FALSE_TYPE);
    } else if (value instanceof Point) {
      out.writeByte(POINT_TYPE);
      // X is written before Y, and readExternal relies on this order.
      out.writeDouble(((Point) value).getX());
      out.writeDouble(((Point) value).getY());
    } else if (value instanceof Date) {
      out.writeByte(DATE_TYPE);
      // Only the milliseconds are kept, so any Date subclass reads back as a plain java.util.Date.
      out.writeLong(((Date) value).getTime());
    } else if (value instanceof BigInteger) {
      out.writeByte(BIG_INTEGER_TYPE);
      // Written as decimal text, which the BigInteger(String) constructor in readExternal parses
      // back exactly.
      SerializationUtils.writeString(out, value.toString());
    } else if (value instanceof BigDecimal) {
      out.writeByte(BIG_DECIMAL_TYPE);
      SerializationUtils.writeString(out, value.toString());
    } else if (value instanceof Circle) {
      out.writeByte(CIRCLE_TYPE);
      ((Circle) value).writeExternal(out);
    } else if (value instanceof Ellipse) {
      out.writeByte(ELLIPSE_TYPE);
      ((Ellipse) value).writeExternal(out);
    } else if (value instanceof Polygon) {
      out.writeByte(POLYGON_TYPE);
      ((Polygon) value).writeExternal(out);
    } else if (value instanceof Rectangle) {
      out.writeByte(RECTANGLE_TYPE);
      ((Rectangle) value).writeExternal(out);
    } else {
      // The fallback for every other class. value.toString() is called here, so a null value
      // throws NullPointerException.
      out.writeByte(STRING_TYPE);
      SerializationUtils.writeString(out, value.toString());
    }
  }

  /**
   * Reads a value in its binary form into this one.
   *
   * @return this value
   * @throws IOException also for an unknown type byte
   */
  public SearchFieldValue readExternal(final DataInputStream in) throws IOException {
    // The type byte decides how many bytes follow, from none for booleans to whatever a shape's
    // reader consumes.
    final byte type = in.readByte();
    switch (type) {
      case INTEGER_TYPE:
        value = in.readInt();
        break;
      case LONG_TYPE:
        value = in.readLong();
        break;
      case FLOAT_TYPE:
        value = in.readFloat();
        break;
      case DOUBLE_TYPE:
        value = in.readDouble();
        break;
      case TRUE_TYPE:
        value = Boolean.TRUE;
        break;
      case FALSE_TYPE:
        value = Boolean.FALSE;
        break;
      case POINT_TYPE:
        // Java evaluates arguments left to right, so the first double read becomes X, matching the
        // write order.
        value = new Point(in.readDouble(), in.readDouble());
        break;
      case DATE_TYPE:
        value = new Date(in.readLong());
        break;
      case STRING_TYPE:
        value = SerializationUtils.readString(in);
        break;
      case BIG_INTEGER_TYPE:
        value = new BigInteger(SerializationUtils.readString(in));
        break;
      case BIG_DECIMAL_TYPE:
        value = new BigDecimal(SerializationUtils.readString(in));
        break;
      case CIRCLE_TYPE:
        // The shape parses its own payload, and whatever its readExternal returns becomes the
        // value.
        value = new Circle().readExternal(in);
        break;
      case ELLIPSE_TYPE:
        value = new Ellipse().readExternal(in);
        break;
      case POLYGON_TYPE:
        value = new Polygon().readExternal(in);
        break;
      case RECTANGLE_TYPE:
        value = new Rectangle().readExternal(in);
        break;
      default:
        // Codes with no case, including 0x0C to 0x0E, land here. Masking with 0xFF prints a
        // negative byte such as -1 as ff rather than ffffffff.
        throw new IOException("Unknown field value type 0x" + Integer.toHexString(type & 0xFF));
    }
    // Returning this lets a caller write new SearchFieldValue().readExternal(in) as one
    // expression.
    return this;
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(0, value);
  }

  @Override
  public boolean equals(final Object obj) {
    return obj instanceof SearchFieldValue && ObjectUtils.equals(value, ((SearchFieldValue) obj).value);
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
