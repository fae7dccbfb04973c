package com.bradato.service;

/**
 * Creates client objects for a service API.
 *
 * @param <T> the API type
 */
public interface ClientApiFactory<T> {

  /**
   * @param clazz the API type
   * @return a new client for the API
   */
  T getApi(Class<T> clazz);
}
