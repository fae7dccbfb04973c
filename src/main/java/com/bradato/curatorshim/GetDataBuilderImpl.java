/*
 * Adapts a CuratorFramework to Curator's GetDataBuilder interface by fetching the framework's
 * getData builder once, in the constructor, and forwarding every method to it unchanged. Each
 * method returns the wrapped builder's result rather than this object, so any further chaining,
 * such as adding a watcher or a stat target, happens on Curator's own builder stages. Because the
 * builder is kept in a field, repeated calls on one instance all go to that same Curator builder.
 */
package com.bradato.curatorshim;

import java.util.concurrent.Executor;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.api.BackgroundCallback;
import org.apache.curator.framework.api.BackgroundPathable;
import org.apache.curator.framework.api.CuratorWatcher;
import org.apache.curator.framework.api.ErrorListenerPathable;
import org.apache.curator.framework.api.GetDataBuilder;
import org.apache.curator.framework.api.GetDataWatchBackgroundStatable;
import org.apache.curator.framework.api.WatchPathable;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.data.Stat;

/**
 * Curator's getData builder, taken from the wrapped framework; every call is passed on to it.
 */
public class GetDataBuilderImpl implements GetDataBuilder {

  /**
   * Taken once at construction; every method below forwards to this one instance.
   */
  private final GetDataBuilder wrapped;

  /**
   * getData() is called here, so the framework must be non-null when this object is built.
   */
  public GetDataBuilderImpl(CuratorFramework curator) {
    wrapped = curator.getData();
  }

  /**
   * Reads the node's bytes synchronously through the wrapped builder and returns them as given.
   */
  @Override
  public byte[] forPath(String path) throws Exception {
    return wrapped.forPath(path);
  }

  /**
   * From here on each option returns Curator's next builder stage, so the rest of the chain runs
   * on Curator's objects and no longer passes through this class.
   */
  @Override
  public GetDataWatchBackgroundStatable decompressed() {
    return wrapped.decompressed();
  }

  @Override
  public WatchPathable<byte[]> storingStatIn(Stat stat) {
    return wrapped.storingStatIn(stat);
  }

  @Override
  public BackgroundPathable<byte[]> watched() {
    return wrapped.watched();
  }

  @Override
  public BackgroundPathable<byte[]> usingWatcher(Watcher watcher) {
    return wrapped.usingWatcher(watcher);
  }

  @Override
  public BackgroundPathable<byte[]> usingWatcher(CuratorWatcher watcher) {
    return wrapped.usingWatcher(watcher);
  }

  /**
   * The background variants hand the call to Curator unchanged, with any context, callback and
   * executor.
   */
  @Override
  public ErrorListenerPathable<byte[]> inBackground() {
    return wrapped.inBackground();
  }

  @Override
  public ErrorListenerPathable<byte[]> inBackground(Object context) {
    return wrapped.inBackground(context);
  }

  @Override
  public ErrorListenerPathable<byte[]> inBackground(BackgroundCallback callback) {
    return wrapped.inBackground(callback);
  }

  @Override
  public ErrorListenerPathable<byte[]> inBackground(BackgroundCallback callback, Object context) {
    return wrapped.inBackground(callback, context);
  }

  @Override
  public ErrorListenerPathable<byte[]> inBackground(BackgroundCallback callback, Executor executor) {
    return wrapped.inBackground(callback, executor);
  }

  @Override
  public ErrorListenerPathable<byte[]> inBackground(BackgroundCallback callback, Object context, Executor executor) {
    return wrapped.inBackground(callback, context, executor);
  }
}
