/*
 * Records create options (TTL, parent creation, mode) in fields through chained setters that
 * return this, and touches Curator only when forPath is called. Each forPath call asks the
 * framework for a new create builder and replays the recorded options onto it, so one instance can
 * create several nodes with the same options.
 */
package com.bradato.curatorshim;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.api.CreateBuilder;
import org.apache.curator.framework.api.CreateBuilderMain;
import org.apache.curator.framework.api.PathAndBytesable;
import org.apache.zookeeper.CreateMode;

/**
 * Collects the options of a create call and passes them to Curator's create builder when the path
 * is given.
 */
public class CreateBuilderImpl implements CreateBuilderShim {

  private final CuratorFramework curator;
  /**
   * A negative value means no TTL is passed to Curator; zero or more is passed on as is.
   */
  private long ttl = -1;
  private boolean createParents = false;
  private CreateMode mode = CreateMode.PERSISTENT;

  public CreateBuilderImpl(CuratorFramework curator) {
    this.curator = curator;
  }

  @Override
  public CreateBuilderMainShim withTtl(long ttl) {
    this.ttl = ttl;
    return this;
  }

  @Override
  public CreateBuilderMainShim creatingParentsIfNeeded() {
    createParents = true;
    return this;
  }

  @Override
  public CreateBuilderMainShim withMode(CreateMode mode) {
    this.mode = mode;
    return this;
  }

  @Override
  public String forPath(String path) throws Exception {
    return builder().forPath(path);
  }

  @Override
  public String forPath(String path, byte[] data) throws Exception {
    return builder().forPath(path, data);
  }

  /**
   * TTL is applied first and the mode last in both branches, so PERSISTENT is used when withMode
   * was never called.
   */
  private PathAndBytesable<String> builder() {
    CreateBuilder create = curator.create();
    CreateBuilderMain main = ttl >= 0 ? create.withTtl(ttl) : create;
    return createParents ? main.creatingParentsIfNeeded().withMode(mode) : main.withMode(mode);
  }
}
