package com.bradato.service;

/**
 * Implemented by local service classes that want the discovery payload of the instance they were
 * created for.
 */
public interface RequiresServiceInfo {

  /**
   * Called with the payload of the instance this object was created for.
   */
  void setAieServiceInfo(AieServiceInfo info);
}
