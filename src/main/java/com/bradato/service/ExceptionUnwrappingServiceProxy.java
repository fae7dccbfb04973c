package com.bradato.service;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Invocation handler that passes each call to one client and throws what the client threw, rather
 * than the reflection wrapper around it.
 */
final class ExceptionUnwrappingServiceProxy implements InvocationHandler {

  private final Object target;

  ExceptionUnwrappingServiceProxy(Object target) {
    this.target = target;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    try {
      return method.invoke(target, args);
    } catch (InvocationTargetException e) {
      // Without unwrapping, a checked exception the API declares would reach the caller as
      // UndeclaredThrowableException.
      throw e.getCause();
    }
  }
}
