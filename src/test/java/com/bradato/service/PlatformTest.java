/*
 * Checks that the Platform settings are stored in ZooKeeper: mode, fault tolerance, project data
 * directory and per-node base port. They must read back the same after a new connection, and a
 * node without a base port of its own must use the default. The test starts from unset values on
 * the shared Platform.instance.
 */
package com.bradato.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bradato.sdk.esb.DefaultEndpoints;
import com.bradato.service.Platform.Mode;

import org.junit.Test;

public class PlatformTest extends ZooKeeperTestBase {

  @Test
  public void projectSettingsAreKeptInZooKeeper() throws Exception {
    Platform p = Platform.instance;
    assertEquals(Mode.Unset, p.mode());
    assertFalse(p.isFaultTolerant());
    assertEquals("target", p.getProjectDataDirectory());

    p.setMode(Mode.Clustered);
    p.setFaultTolerant(true);
    p.setProjectDataDirectory("/data/default");
    p.setBaseport("default", null, "local", 18000);

    // A new connection reads them back from the server, not from cached fields.
    CuratorHelper.reset(true, null, null, null, null);
    assertEquals(Mode.Clustered, p.mode());
    assertTrue(p.isFaultTolerant());
    assertEquals("/data/default", p.getProjectDataDirectory());
    assertEquals(18000, p.baseport());
    // A port is the stored base port plus an offset: 18000 plus REMOTE_JMX_PORT_OFFSET gives
    // 18004.
    assertEquals(18004, p.getPort(DefaultEndpoints.Ports.REMOTE_JMX_PORT_OFFSET));
    assertNotNull(p.getRootCurator().checkExists().forPath("/bradato/projects/default/nodes/local/baseport"));

    // Another node has no baseport of its own and falls back to the default.
    p.setNodeName("other");
    // The expected default is the bradato.baseport system property, or 17000 when that property is
    // not set.
    assertEquals(Integer.parseInt(System.getProperty("bradato.baseport", "17000")), p.baseport());
  }
}
