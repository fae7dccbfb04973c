/*
 * Captures standard output while Version.main runs and compares the trimmed output with the
 * expected version string.
 */
package com.bradato.sdk;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VersionTest {

  @Test
  public void mainPrintsTheVersion() {
    final PrintStream out = System.out;
    final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try {
      Version.main(new String[0]);
    } finally {
      // Restoring System.out in finally keeps later output going to the real stream even if main
      // throws.
      System.setOut(out);
    }
    assertEquals("5.5.1", buf.toString().trim());
  }
}
