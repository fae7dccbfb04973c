/*
 * Builds Curator clients from a connection string and two timeout properties, and leaves starting
 * them and any namespace to the caller.
 */
package com.bradato.service;

import java.util.Properties;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;

/**
 * The SDK's CuratorFrameworkBuilder: connects to the ZooKeeper named by
 * CuratorHelper.getConnectionInfo(), with the timeouts from the services properties. It has no
 * client-based services and needs the project to be deployed.
 */
public class DefaultCuratorFrameworkBuilder implements CuratorFrameworkBuilder {

  /**
   * Stays empty until setProperties runs, so curator then falls back to the CuratorHelper default
   * timeouts.
   */
  private Properties props = new Properties();

  @Override
  public void setProperties(Properties props) {
    this.props = props;
  }

  @Override
  public CuratorFramework curator(String zk) {
    // An explicit zk argument wins over the shared connection info, and the exception comes only
    // when both are null.
    String connect = zk != null ? zk : CuratorHelper.getConnectionInfo();
    if (connect == null) {
      throw new IllegalStateException("ZooKeeper connection information not set");
    }
    // Each timeout property must parse as an integer, or Integer.parseInt throws
    // NumberFormatException; the retry policy starts at 1000 ms and retries at most 3 times.
    return CuratorFrameworkFactory.builder()
        .connectString(connect)
        .sessionTimeoutMs(Integer.parseInt(props.getProperty(CuratorHelper.CURATOR_DEFAULT_SESSION_TIMEOUT_PROP,
            CuratorHelper.DEFAULT_SESSION_TIMEOUT)))
        .connectionTimeoutMs(Integer.parseInt(props.getProperty(CuratorHelper.CURATOR_DEFAULT_CONNECTION_TIMEOUT_PROP,
            CuratorHelper.DEFAULT_CONNECTION_TIMEOUT)))
        .retryPolicy(new ExponentialBackoffRetry(1000, 3))
        .build();
  }

  @Override
  public Class<?> lookupClientBasedService(Class<?> api) {
    return null;
  }

  @Override
  public boolean allowProjectlessServices() {
    return false;
  }
}
