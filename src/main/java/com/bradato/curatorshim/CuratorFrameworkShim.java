package com.bradato.curatorshim;

import com.bradato.service.Platform;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.api.GetDataBuilder;
import org.apache.curator.framework.api.SetDataBuilder;
import org.apache.zookeeper.KeeperException;

public class CuratorFrameworkShim {

  final CuratorFramework wrapped;

  /**
   * Returns a curator framework for the AIE root.
   * @return a curator framework for the AIE root
   */
  public static CuratorFrameworkShim getAieRootCurator() {
    // Each call wraps the platform's curator in a new shim, and nothing is cached.
    return new CuratorFrameworkShim(Platform.instance.getAieRootCurator());
  }

  /**
   * Returns a curator framework for the current project.
   * @return a curator framework for the current project
   */
  public static CuratorFrameworkShim getProjectCurator() {
    return new CuratorFrameworkShim(Platform.instance.getProjectCurator());
  }

  public CuratorFrameworkShim(CuratorFramework curator) {
    this.wrapped = curator;
  }

  /**
   * Initiates a builder for a create call
   * @return the builder
   */
  public CreateBuilderShim create() {
    return new CreateBuilderImpl(wrapped);
  }

  public void createContainers(String path) throws Exception {
    wrapped.createContainers(path);
  }

  public ExistsBuilder checkExists() {
    return new ExistsBuilder(wrapped);
  }

  public GetDataBuilder getData() {
    return new GetDataBuilderImpl(wrapped);
  }

  public SetDataBuilder setData() {
    return new SetDataBuilderImpl(wrapped);
  }

  /**
   * Create a znode at the given path. Any parent nodes necessary for the path that do not exist will be
   * created. If the path exists, no exception is thrown and the method will succeed
   * @param path the path to a znode to create, along with any missing parent nodes
   * @throws Exception if something goes wrong
   */
  public void createSafely(String path) throws Exception {
    // Example: "/a/b" splits into "", "a", "b" and checks "/a", then "/a/b". Empty segments from
    // leading or doubled slashes are skipped, and "/" or "" creates nothing.
    String[] paths = path.split("/");
    String curpath = "";
    for (int i=0; i<paths.length; i++) {
      try {
        if (paths[i].length() == 0) {
          continue; // for root "/", the first path element will be ""
        }
        curpath += "/" + paths[i];
        // Existing nodes are left as they are. If another client creates a node between the check
        // and the create, the NodeExistsException is caught below and the loop continues with the
        // next segment.
        if (wrapped.checkExists().forPath(curpath) == null) {
          wrapped.create().forPath(curpath);
        }
      }
      catch (KeeperException.NodeExistsException e) {
        // could happen (very rarely), in the gap between checking existence and creating nodes.
        // not a big deal
      }
    }
  }
}
