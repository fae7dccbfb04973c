package com.bradato.service;

import java.util.Properties;

import org.apache.curator.framework.CuratorFramework;

/**
 * Makes the CuratorFramework that CuratorHelper shares. The implementation is named by the
 * property curator.framework.builder in the services properties and needs a public no-argument
 * constructor.
 */
public interface CuratorFrameworkBuilder {

  /**
   * @param props the services properties the builder was named in
   */
  void setProperties(Properties props);

  /**
   * Builds an unstarted framework without a namespace.
   *
   * @param zk the ZooKeeper connection string, or null for CuratorHelper.getConnectionInfo()
   * @return the framework
   */
  CuratorFramework curator(String zk);

  /**
   * @param api a service API
   * @return the class that implements the API in the caller's JVM without any registration, or
   *         null if there is none
   */
  Class<?> lookupClientBasedService(Class<?> api);

  /**
   * @return true if services may be used while the current project is not deployed
   */
  boolean allowProjectlessServices();
}
