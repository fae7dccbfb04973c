/*
 * Exercises CuratorFrameworkShim on the ZooKeeper server of ZooKeeperTestBase. It creates nodes
 * with their parents, checks an absent path, and replaces and reads data. A TreeCache listener
 * records the path of each event that carries data. A node created with a 100 ms TTL must
 * eventually vanish, and the short check interval set in the static block makes that quick.
 */
package com.bradato.curatorshim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.bradato.service.ZooKeeperTestBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.zookeeper.CreateMode;
import org.junit.Test;

public class CuratorFrameworkShimTest extends ZooKeeperTestBase {

  static {
    // The server then looks for expired TTL nodes every 100 ms rather than every minute.
    System.setProperty("znode.container.checkIntervalMs", "100");
  }

  @Test
  public void nodesAreCreatedReadWrittenReportedAndExpire() throws Exception {
    CuratorFrameworkShim shim = CuratorFrameworkShim.getAieRootCurator();
    List<String> seen = new CopyOnWriteArrayList<>();
    try (TreeCache cache = TreeCache.newBuilder(shim, "/shim").setCreateParentNodes(true).build()) {
      cache.addListener((client, event) -> {
        // Events without data have no path to record and are skipped.
        if (event.getData() != null) {
          seen.add(event.getData().getPath());
        }
      });
      cache.start();

      shim.create().creatingParentsIfNeeded().forPath("/shim/a/node", "one".getBytes());
      assertNull(shim.checkExists().forPath("/shim/none"));
      shim.setData().forPath("/shim/a/node", "two".getBytes());
      assertArrayEquals("two".getBytes(), shim.getData().forPath("/shim/a/node"));

      // ZooKeeper deletes a TTL node once it has gone unmodified and childless for longer than its
      // TTL.
      shim.create().withTtl(100).withMode(CreateMode.PERSISTENT_WITH_TTL).forPath("/shim/a/ttl");
      // waitFor retries until the condition holds, since cache events and TTL expiry both arrive
      // asynchronously.
      waitFor(() -> seen.contains("/shim/a/node") && seen.contains("/shim/a/ttl"));
      waitFor(() -> shim.checkExists().forPath("/shim/a/ttl") == null);
    }
  }
}
