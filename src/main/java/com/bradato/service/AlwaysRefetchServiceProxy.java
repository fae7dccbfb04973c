package com.bradato.service;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.curator.x.discovery.ServiceInstance;

/**
 * Invocation handler that looks the service up and creates a client for every call, so each call
 * goes to the instance the discovery strategy picks at that moment.
 *
 * @param <T> the API type
 */
final class AlwaysRefetchServiceProxy<T> implements InvocationHandler {

  private final Class<T> api;
  /**
   * The instance getService found, used for the first call only.
   */
  private final AtomicReference<ServiceInstance<AieServiceInfo>> first;

  AlwaysRefetchServiceProxy(Class<T> api, ServiceInstance<AieServiceInfo> instance) {
    this.api = api;
    this.first = new AtomicReference<>(instance);
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    // getAndSet hands the found instance to exactly one call, even when first calls run
    // concurrently. Every other call looks the service up again.
    ServiceInstance<AieServiceInfo> instance = first.getAndSet(null);
    if (instance == null) {
      instance = ServiceFactory.getServiceInstance(api, null);
    }
    // A fresh, unpooled client is made for each call.
    T target = ServiceFactory.createApiFromInstance(api, instance, /* pooled= */ false);
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      // Rethrowing the cause lets callers see the service's own exception rather than the
      // reflection wrapper.
      throw e.getCause();
    }
  }
}
