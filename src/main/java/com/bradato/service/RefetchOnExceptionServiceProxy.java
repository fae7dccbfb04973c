package com.bradato.service;

import com.bradato.sdk.BradatoException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Predicate;

import org.apache.curator.x.discovery.ServiceInstance;

/**
 * Invocation handler that keeps one client until a call fails in a way one of the service's
 * recreation predicates calls transient. The failure is thrown to the caller, and the next call
 * looks the service up again and gets a fresh client.
 *
 * @param <T> the API type
 */
final class RefetchOnExceptionServiceProxy<T> implements InvocationHandler {

  private final Class<T> api;
  private final List<Predicate<Throwable>> recreationPredicates;
  /**
   * The client in use, or null once it has failed transiently.
   */
  private volatile T current;

  RefetchOnExceptionServiceProxy(Class<T> api, ServiceInstance<AieServiceInfo> instance, T current)
      throws BradatoException {
    this.api = api;
    this.current = current;
    // Predicates come from the first instance's payload and are not reread after a refetch.
    this.recreationPredicates = PooledClientProxy.predicates(instance.getPayload().getRecreationPredicates());
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    // The field is read once, so a concurrent reset does not change the client this call uses.
    T target = current;
    if (target == null) {
      // Concurrent calls may each create a client here; the last one stored is kept for later
      // calls.
      target = ServiceFactory.createApiFromInstance(api, ServiceFactory.getServiceInstance(api, null), /* pooled= */ false);
      current = target;
    }
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      if (PooledClientProxy.isTransient(recreationPredicates, e.getCause())) {
        // Failures that are not transient keep the current client.
        current = null;
      }
      throw e.getCause();
    }
  }
}
