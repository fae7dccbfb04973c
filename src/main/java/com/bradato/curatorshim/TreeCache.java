/*
 * Wraps Curator's TreeCache recipe behind shim types, so callers pass and receive
 * CuratorFrameworkShim objects instead of Curator's own client. The nested Builder forwards its
 * settings to Curator's builder, using the shim's wrapped client, and build hands the finished
 * recipe to this class. Listeners added here are adapted: each Curator event is rewrapped in a new
 * shim client and TreeCacheEvent before it reaches the caller's listener. start and close pass
 * straight through to the wrapped cache.
 */
package com.bradato.curatorshim;

import java.io.Closeable;
import java.io.IOException;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.ChildData;

/**
 * Just the subset of curator's tree cache functionality that we need here.
 */
public final class TreeCache implements Closeable {
  private final org.apache.curator.framework.recipes.cache.TreeCache wrapped;

  /**
   * Package-private, so code outside the package gets instances only through Builder.build.
   */
  TreeCache(org.apache.curator.framework.recipes.cache.TreeCache wrapped) {
    this.wrapped = wrapped;
  }

  public static Builder newBuilder(CuratorFrameworkShim curator, String path) {
    return new Builder(curator, path);
  }

  public static final class Builder {
    org.apache.curator.framework.recipes.cache.TreeCache.Builder builder;

    public Builder(CuratorFrameworkShim curator, String path) {
      builder = org.apache.curator.framework.recipes.cache.TreeCache.newBuilder(curator.wrapped, path);
    }

    public Builder setCreateParentNodes(boolean createParentNodes) {
      builder.setCreateParentNodes(createParentNodes);
      return this;
    }

    public TreeCache build() {
      return new TreeCache(builder.build());
    }
  }

  public void start() throws Exception {
    wrapped.start();
  }

  public void addListener(TreeCacheListener listener) {
    // Each call registers a separate Curator listener, and new wrappers are made per event, so no
    // wrapper state carries from one event to the next.
    wrapped.getListenable().addListener(new org.apache.curator.framework.recipes.cache.TreeCacheListener() {
      @Override
      public void childEvent(CuratorFramework client, org.apache.curator.framework.recipes.cache.TreeCacheEvent event) throws Exception {
        listener.childEvent(new CuratorFrameworkShim(client), new TreeCacheEvent(event));
      }
    });
  }

  public interface TreeCacheListener {
    void childEvent(CuratorFrameworkShim client, TreeCacheEvent event) throws Exception;
  }

  public static class TreeCacheEvent {
    private final org.apache.curator.framework.recipes.cache.TreeCacheEvent wrapped;

    public TreeCacheEvent(org.apache.curator.framework.recipes.cache.TreeCacheEvent event) {
      this.wrapped = event;
    }

    /**
     * Curator's ChildData is returned as is, not shimmed.
     */
    public ChildData getData() {
      return wrapped.getData();
    }
  }

  @Override
  public void close() throws IOException {
    wrapped.close();
  }
}
