package com.bradato.util.serialization;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.core.DefaultConverterLookup;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * XStream's converter lookup and registry, safe for concurrent use: lookups run side by side,
 * while registering a converter or flushing the cache waits for them and excludes them.
 */
public class ConcurrentConverterLookup extends DefaultConverterLookup {

  private final ReadWriteLock lock = new ReentrantReadWriteLock();

  public ConcurrentConverterLookup() {
    super(new ConcurrentHashMap<Object, Object>());
  }

  @SuppressWarnings("rawtypes")
  @Override
  public Converter lookupConverterForType(final Class type) {
    lock.readLock().lock();
    try {
      return super.lookupConverterForType(type);
    } finally {
      lock.readLock().unlock();
    }
  }

  @Override
  public void registerConverter(final Converter converter, final int priority) {
    lock.writeLock().lock();
    try {
      super.registerConverter(converter, priority);
    } finally {
      lock.writeLock().unlock();
    }
  }

  @Override
  public void flushCache() {
    lock.writeLock().lock();
    try {
      super.flushCache();
    } finally {
      lock.writeLock().unlock();
    }
  }
}
