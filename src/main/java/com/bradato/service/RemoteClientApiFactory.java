package com.bradato.service;

import java.util.Map;

/**
 * A client factory named in a service's discovery payload. ServiceFactory creates it through its
 * public no-argument constructor and fills it in from the service instance before calling getApi.
 *
 * @param <T> the API type
 */
public interface RemoteClientApiFactory<T> extends ClientApiFactory<T> {

  /**
   * The host only. AbstractClientApiFactory adds the port when it builds an endpoint address.
   */
  void setAddress(String address);

  /**
   * @param port the service's port; null when the instance has none
   */
  void setPort(Integer port);

  /**
   * @param sslPort the service's SSL port; null when the instance has none
   */
  void setSslPort(Integer sslPort);

  /**
   * @param local whether the service runs in this JVM
   */
  void setLocal(boolean local);

  void setDescription(String description);

  /**
   * @param factoryParameters the factory parameters from the service's payload, may be null
   */
  void setFactoryParameters(Map<String, String> factoryParameters);
}
