package com.bradato.util.serialization;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.ConverterLookup;
import com.thoughtworks.xstream.converters.ConverterRegistry;
import com.thoughtworks.xstream.core.Caching;
import com.thoughtworks.xstream.core.util.PrioritizedList;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * XStream's converter lookup and registry, safe for concurrent use: lookups run side by side,
 * while registering a converter or flushing the cache waits for them and excludes them.
 * <p>
 * Converters are asked in priority order, and a converter that throws from {@code canConvert}
 * refuses the type outright: the exception reaches the caller. The fallback converter of
 * {@link com.bradato.util.XStreamSerializer} relies on that to refuse com.bradato types without a
 * converter of their own (XStream's own lookup would skip it and fall back to reflection).
 */
public class ConcurrentConverterLookup implements ConverterLookup, ConverterRegistry, Caching {

  private final ReadWriteLock lock = new ReentrantReadWriteLock();
  private final PrioritizedList converters = new PrioritizedList();
  private final Map<Class<?>, Converter> cache = new ConcurrentHashMap<Class<?>, Converter>();

  @SuppressWarnings("rawtypes")
  @Override
  public Converter lookupConverterForType(final Class type) {
    // Read without the lock, as the map is concurrent. A null type is never cached, since
    // ConcurrentHashMap takes no null keys, so it goes through the list every time.
    final Converter cached = type == null ? null : cache.get(type);
    if (cached != null) {
      return cached;
    }
    // Held while iterating so that a registration cannot change the list underneath.
    lock.readLock().lock();
    try {
      for (final Iterator<?> it = converters.iterator(); it.hasNext();) {
        final Converter converter = (Converter) it.next();
        if (converter.canConvert(type)) {
          if (type != null) {
            // Cached under the read lock, so a registration's clear cannot fall between finding
            // this converter and caching it.
            cache.put(type, converter);
          }
          return converter;
        }
      }
    } finally {
      lock.readLock().unlock();
    }
    final ConversionException e = new ConversionException("No converter specified");
    e.add("type", type == null ? "null" : type.getName());
    throw e;
  }

  @Override
  public void registerConverter(final Converter converter, final int priority) {
    lock.writeLock().lock();
    try {
      converters.add(converter, priority);
      // The new converter may outrank one already cached for some type.
      cache.clear();
    } finally {
      lock.writeLock().unlock();
    }
  }

  @Override
  public void flushCache() {
    lock.writeLock().lock();
    try {
      cache.clear();
      // Converters that keep caches of their own are flushed too.
      for (final Iterator<?> it = converters.iterator(); it.hasNext();) {
        final Object converter = it.next();
        if (converter instanceof Caching) {
          ((Caching) converter).flushCache();
        }
      }
    } finally {
      lock.writeLock().unlock();
    }
  }
}
