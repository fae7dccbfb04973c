/*
 * Adapts a CuratorFramework to Curator's SetDataBuilder interface by taking the framework's
 * setData builder once, in the constructor, and forwarding every call to it. The forPath methods
 * write synchronously and return the node's Stat. The option methods return Curator's own builder
 * stages, so any chaining after them continues on Curator's objects rather than on this wrapper.
 */
package com.bradato.curatorshim;

import java.util.concurrent.Executor;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.api.BackgroundCallback;
import org.apache.curator.framework.api.BackgroundPathAndBytesable;
import org.apache.curator.framework.api.ErrorListenerPathAndBytesable;
import org.apache.curator.framework.api.SetDataBackgroundVersionable;
import org.apache.curator.framework.api.SetDataBuilder;
import org.apache.zookeeper.data.Stat;

/**
 * Curator's setData builder, taken from the wrapped framework; every call is passed on to it.
 */
public class SetDataBuilderImpl implements SetDataBuilder {

  /**
   * Taken once at construction; every method forwards to this same builder.
   */
  private final SetDataBuilder wrapped;

  /**
   * setData() is called here, so the framework must be non-null when this object is built.
   */
  public SetDataBuilderImpl(CuratorFramework curator) {
    wrapped = curator.setData();
  }

  @Override
  public Stat forPath(String path, byte[] data) throws Exception {
    return wrapped.forPath(path, data);
  }

  /**
   * Without data, the wrapped builder decides what bytes are written.
   */
  @Override
  public Stat forPath(String path) throws Exception {
    return wrapped.forPath(path);
  }

  /**
   * The version travels on the returned Curator stage, not on this object.
   */
  @Override
  public BackgroundPathAndBytesable<Stat> withVersion(int version) {
    return wrapped.withVersion(version);
  }

  @Override
  public SetDataBackgroundVersionable compressed() {
    return wrapped.compressed();
  }

  /**
   * Returns Curator's builder, not this wrapper, so calls made after it skip this class.
   */
  @Override
  public SetDataBuilder idempotent() {
    return wrapped.idempotent();
  }

  @Override
  public ErrorListenerPathAndBytesable<Stat> inBackground() {
    return wrapped.inBackground();
  }

  @Override
  public ErrorListenerPathAndBytesable<Stat> inBackground(Object context) {
    return wrapped.inBackground(context);
  }

  @Override
  public ErrorListenerPathAndBytesable<Stat> inBackground(BackgroundCallback callback) {
    return wrapped.inBackground(callback);
  }

  @Override
  public ErrorListenerPathAndBytesable<Stat> inBackground(BackgroundCallback callback, Object context) {
    return wrapped.inBackground(callback, context);
  }

  @Override
  public ErrorListenerPathAndBytesable<Stat> inBackground(BackgroundCallback callback, Executor executor) {
    return wrapped.inBackground(callback, executor);
  }

  @Override
  public ErrorListenerPathAndBytesable<Stat> inBackground(BackgroundCallback callback, Object context, Executor executor) {
    return wrapped.inBackground(callback, context, executor);
  }
}
