package com.bradato.curatorshim;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.data.Stat;

public class ExistsBuilder {
  private final org.apache.curator.framework.api.ExistsBuilder wrapped;

  ExistsBuilder(CuratorFramework curator) {
    // The checkExists builder is taken once, at construction. The constructor is package-private,
    // so only the shim creates instances.
    wrapped = curator.checkExists();
  }

  /**
   * Returns a Stat object if the given path exists, else null
   * @param path the path to check
   * @return a Stat object if the given path exists, else null
   * @throws Exception if something goes wrong
   */
  public Stat forPath(String path) throws Exception {
    // Returns null, with no exception, when the node is absent.
    return wrapped.forPath(path);
  }
}
