package com.bradato.service;

import static org.junit.Assert.assertTrue;

import java.net.Inet4Address;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.curator.test.InstanceSpec;
import org.apache.curator.test.TestingServer;
import org.apache.curator.x.discovery.ServiceInstanceBuilder;
import org.junit.After;
import org.junit.Before;

/**
 * Starts an in-process ZooKeeper on loopback for each test, points the SDK at it with a deployed
 * default project, and resets the SDK's static state afterwards.
 */
public abstract class ZooKeeperTestBase {

  static {
    // Registered services then carry the loopback address, where the test servers listen.
    ServiceInstanceBuilder.setLocalIpFilter((nif, adr) -> adr.isLoopbackAddress() && adr instanceof Inet4Address);
  }

  protected TestingServer zk;

  @Before
  public void startZooKeeper() throws Exception {
    // Set before the server is built so ZooKeeper starts with extended node types, such as TTL
    // nodes, enabled.
    System.setProperty("zookeeper.extendedTypesEnabled", "true");
    zk = new TestingServer(new InstanceSpec(null, -1, -1, -1, true, -1, -1, -1,
        Map.of("clientPortAddress", "127.0.0.1"), "127.0.0.1"), true);
    CuratorHelper.setConnectionInfo(zk.getConnectString());
    // Tests expect the default project's node to exist already.
    Platform.instance.getAieRootCurator().create().creatingParentsIfNeeded().forPath("/projects/default");
  }

  @After
  public void stopZooKeeper() throws Exception {
    System.clearProperty("AIE_ZOOKEEPER");
    CuratorHelper.reset(true, null, null, null, null);
    zk.close();
  }

  /**
   * Waits up to five seconds for the condition.
   */
  protected static void waitFor(Callable<Boolean> condition) throws Exception {
    // The condition is checked before each sleep, so a true condition returns at once. A false one
    // fails only after the deadline.
    long end = System.currentTimeMillis() + 5000;
    while (!condition.call()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }
}
