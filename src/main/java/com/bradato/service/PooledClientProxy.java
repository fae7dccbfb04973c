package com.bradato.service;

import com.bradato.platform.util.ReflectionUtils;
import com.bradato.sdk.BradatoException;
import com.bradato.util.IOUtils;

import java.io.Closeable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

/**
 * Invocation handler behind the proxies of pooled clients. Each call borrows a client from a pool,
 * runs on it and gives it back, so a client serves one caller at a time. A client whose call fails
 * with a transient failure is discarded, and a later call gets a new one.
 */
final class PooledClientProxy implements InvocationHandler, Closeable {

  private final GenericObjectPool<Object> pool;
  private final List<Predicate<Throwable>> transientPredicates;

  /**
   * Pools instances of a class made through its no-argument constructor.
   */
  PooledClientProxy(Class<?> actualClass, List<Class<? extends Predicate<Throwable>>> transientPredicates)
      throws BradatoException {
    // The constructor runs once for each client the pool creates.
    this(() -> ReflectionUtils.newInstance(actualClass), transientPredicates);
  }

  /**
   * Pools clients made by a factory.
   */
  <T> PooledClientProxy(ClientApiFactory<T> factory, Class<T> api,
      List<Class<? extends Predicate<Throwable>>> transientPredicates) throws BradatoException {
    this(() -> factory.getApi(api), transientPredicates);
  }

  private PooledClientProxy(Callable<Object> creator, List<Class<? extends Predicate<Throwable>>> transientPredicates)
      throws BradatoException {
    // Predicates are created once, up front, so a class that cannot be instantiated fails here
    // rather than on a call.
    this.transientPredicates = predicates(transientPredicates);
    // Like the SAX reader pool in XMLUtils, the pool neither blocks nor caps the number of clients.
    GenericObjectPoolConfig<Object> cfg = new GenericObjectPoolConfig<>();
    // With no blocking and no cap, borrowing creates a new client whenever none is idle. The pool
    // grows to the peak number of concurrent calls.
    cfg.setBlockWhenExhausted(false);
    cfg.setMaxTotal(-1);
    pool = new GenericObjectPool<>(new BasePooledObjectFactory<Object>() {
      @Override
      public Object create() throws Exception {
        // A failure here is thrown from borrowObject, to the caller of the proxy.
        return creator.call();
      }

      @Override
      public PooledObject<Object> wrap(Object client) {
        return new DefaultPooledObject<>(client);
      }

      @Override
      public void destroyObject(PooledObject<Object> p) {
        // Only Closeable clients are closed when the pool destroys them.
        if (p.getObject() instanceof Closeable) {
          IOUtils.close((Closeable) p.getObject());
        }
      }
    }, cfg);
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    Object client = pool.borrowObject();
    boolean broken = false;
    try {
      return method.invoke(client, args);
    } catch (InvocationTargetException e) {
      // Only failures the predicates call transient discard the client. Any other failure returns
      // it to the pool for reuse.
      broken = isTransient(transientPredicates, e.getCause());
      throw e.getCause();
    } finally {
      if (broken) {
        // invalidateObject destroys the client, closing it if it is Closeable.
        pool.invalidateObject(client);
      } else {
        pool.returnObject(client);
      }
    }
  }

  /**
   * Closes the pool and every idle client in it.
   */
  @Override
  public void close() {
    pool.close();
  }

  /**
   * Creates one predicate of each class.
   *
   * @param classes the predicate classes, may be null
   * @return the predicates
   * @throws BradatoException if a class has no public no-argument constructor
   */
  static List<Predicate<Throwable>> predicates(List<Class<? extends Predicate<Throwable>>> classes)
      throws BradatoException {
    // A null list gives no predicates, so no failure counts as transient.
    List<Predicate<Throwable>> res = new ArrayList<>();
    if (classes != null) {
      for (Class<? extends Predicate<Throwable>> clazz : classes) {
        res.add(ReflectionUtils.newInstance(clazz));
      }
    }
    return res;
  }

  /**
   * @return true if any of the predicates holds for the failure
   */
  static boolean isTransient(List<Predicate<Throwable>> predicates, Throwable t) {
    // Stops at the first predicate that holds. An empty list gives false.
    for (Predicate<Throwable> p : predicates) {
      if (p.test(t)) {
        return true;
      }
    }
    return false;
  }
}
