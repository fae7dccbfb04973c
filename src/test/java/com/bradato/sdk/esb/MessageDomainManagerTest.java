/*
 * Tests the shared MessageDomainManager singleton in two areas. The first is the per-component
 * semaphores that bound the messages in flight for each message domain. The second is the domain
 * suffix that the manager adds to endpoint URIs and strips from them again. Because the instance
 * is shared, clear runs after each test so that the domains created here do not carry over.
 */
package com.bradato.sdk.esb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

public class MessageDomainManagerTest {

  private final MessageDomainManager mdm = MessageDomainManager.instance;

  @After
  public void clear() {
    mdm.clear();
  }

  @Test
  public void boundsMessagesPerComponentAndDomain() throws Exception {
    mdm.createDomainSemaphore(new MessageDomain("bounded", new MaxMessagesInFlight(1)), "indexer");
    // A limit of -1 and a limit of -2 are both reported below as Integer.MAX_VALUE.
    mdm.createDomainSemaphore(new MessageDomain("unbounded", new MaxMessagesInFlight(-1)), "indexer");
    mdm.createDomainSemaphore(new MessageDomain("untracked", new MaxMessagesInFlight(-2)), "indexer");
    assertEquals(1, mdm.messageDomainMaximum("bounded"));
    assertEquals(Integer.MAX_VALUE, mdm.messageDomainMaximum("unbounded"));
    assertEquals(Integer.MAX_VALUE, mdm.messageDomainMaximum("untracked"));

    // Neither an unbounded nor an untracked domain ever blocks.
    for (int i = 0; i < 3; i++) {
      mdm.acquire("indexer", "unbounded");
      mdm.acquire("indexer", "untracked");
    }

    // A bounded domain blocks a second message until the first is released.
    mdm.acquire("indexer", "bounded");
    // The second acquire runs on its own thread so the test can watch it block instead of hanging
    // itself.
    final Thread second = new Thread(() -> mdm.acquire("indexer", "bounded"));
    second.start();
    // Polls until the thread parks waiting for a permit. The isAlive check ends the loop if
    // acquire returns at once, so the assertion below fails instead of the loop spinning forever.
    while (second.getState() != Thread.State.WAITING && second.isAlive()) {
      Thread.sleep(1);
    }
    assertEquals(Thread.State.WAITING, second.getState());
    mdm.release("indexer", "bounded");
    // The join timeout keeps a permit that is never handed over from hanging the test.
    second.join(10000);
    assertEquals(Thread.State.TERMINATED, second.getState());
  }

  @Test
  public void addsTheDomainToUrisAndParsesItBack() {
    final PlatformMessage msg = new PropertiesMessage(null);
    assertEquals("http://h:1/doc", mdm.transformForDomain(msg, "http://h:1/doc"));
    mdm.setMessageDomain(msg, "big");
    assertEquals("big", mdm.getMessageDomain(msg));
    assertEquals("http://h:1/doc--big", mdm.transformForDomain(msg, "http://h:1/doc"));
    // A URI that already ends with the suffix does not get it twice.
    assertEquals("http://h:1/doc--big", mdm.addDomainSuffix("big", "http://h:1/doc--big"));
    // For a node URI the suffix goes after the path and before "@node1"; with a query it goes
    // before the "?".
    assertEquals("node://documentReceiver--big@node1", mdm.transformForDomain(msg, "node://documentReceiver@node1"));
    assertEquals("http://h/doc--big?x=1", mdm.addDomainSuffix("big", "http://h/doc?x=1"));
    assertArrayEquals(new String[] { "big", "http://h:1/doc" }, mdm.parseUri("http://h:1/doc--big"));
    // parseUri gives the domain first and the bare URI second, with null in the first slot when
    // there is no suffix.
    assertArrayEquals(new String[] { null, "http://h:1/doc" }, mdm.parseUri("http://h:1/doc"));
    mdm.setMessageDomain(msg, null);
    assertNull(mdm.getMessageDomain(msg));
  }
}
