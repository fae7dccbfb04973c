/*
 * Checks typed property access on PropertiesMessage, where the type of the default value chooses
 * the conversion, and the two StringMessage constructors.
 */
package com.bradato.sdk.esb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.Test;

public class PropertiesAndStringMessageTest {

  @Test
  public void propertiesMessageGivesTypedValuesOrDefaults() {
    final PropertiesMessage m = new PropertiesMessage(UUID.randomUUID(), "n", 42, "flag", true, "text", "yes");
    assertEquals(42, m.getProperty("n", 0));
    assertEquals(42L, m.getProperty("n", 0L));
    assertTrue(m.getProperty("flag", false));
    // The text "yes" is not read as true, so with a Boolean default it yields false.
    assertFalse(m.getProperty("text", true));
    assertEquals("d", m.getProperty("missing", "d"));
    assertEquals(7, m.getProperty("missing", 7));
    try {
      // An Integer default makes the text be parsed as a number, and "yes" throws
      // NumberFormatException instead of the default being returned.
      m.getProperty("text", 0);
      throw new AssertionError();
    } catch (final NumberFormatException expected) {
      // not a number
    }
    try {
      // The arguments after the client id must form name-value pairs, so a lone name is refused.
      new PropertiesMessage(UUID.randomUUID(), "odd");
      throw new AssertionError();
    } catch (final IllegalArgumentException expected) {
      // not name-value pairs
    }
  }

  @Test
  public void stringMessagesPlainAndFormattedGetAClientId() {
    final StringMessage plain = new StringMessage("hello");
    final StringMessage formatted = new StringMessage("%s %d", "hello", 2);
    assertEquals("hello", plain.getString());
    assertEquals("hello 2", formatted.getString());
    assertNotNull(plain.getClientId());
    assertNotNull(formatted.getClientId());
    // A StringMessage gets a client id when it is built, but no message id.
    assertNull(formatted.getMessageId());
  }
}
