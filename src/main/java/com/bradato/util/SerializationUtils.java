package com.bradato.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The compact binary encoding of the streaming and document serializers: variable-length ints (7
 * bits a byte, low bits first, high bit set on every byte but the last) and strings as a VInt
 * byte count followed by UTF-8.
 */
public final class SerializationUtils {

  private SerializationUtils() {
  }

  public static void writeVInt(final DataOutputStream out, final int value) throws IOException {
    int v = value;
    // 300 is written as 0xAC, 0x02. The unsigned shift lets a negative value end after five bytes
    // instead of looping forever.
    while ((v & ~0x7F) != 0) {
      out.writeByte((v & 0x7F) | 0x80);
      v >>>= 7;
    }
    out.writeByte(v);
  }

  public static int readVInt(final DataInputStream in) throws IOException {
    int value = 0;
    // At most five bytes are read (shifts 0 to 28); a continuation bit on the fifth byte is
    // malformed.
    for (int shift = 0; shift < 32; shift += 7) {
      final byte b = in.readByte();
      value |= (b & 0x7F) << shift;
      if ((b & 0x80) == 0) {
        return value;
      }
    }
    throw new IOException("Malformed variable-length int");
  }

  public static void writeString(final DataOutputStream out, final String value) throws IOException {
    final byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    writeVInt(out, bytes.length);
    out.write(bytes);
  }

  public static String readString(final DataInputStream in) throws IOException {
    final byte[] bytes = new byte[readVInt(in)];
    in.readFully(bytes);
    return new String(bytes, StandardCharsets.UTF_8);
  }
}
