package com.bradato.service;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.PlatformError;

import org.apache.curator.x.discovery.ServiceDiscovery;
import org.apache.curator.x.discovery.ServiceDiscoveryBuilder;

/**
 * Holds the started service discovery of the current project, under {@value Platform#SERVICES} in
 * the project's namespace, and resets it together with ServiceFactory.
 */
final class ServiceDiscoveryHelper {

  /**
   * Guarded by the class lock. It is null until first use and again after reset.
   */
  private static ServiceDiscovery<AieServiceInfo> discovery;

  private ServiceDiscoveryHelper() {
  }

  /**
   * Returns the service discovery, building and starting it on first use.
   *
   * @return the started service discovery
   * @throws BradatoException if it could not be started
   */
  static synchronized ServiceDiscovery<AieServiceInfo> instance() throws BradatoException {
    if (discovery == null) {
      ServiceDiscovery<AieServiceInfo> sd = ServiceDiscoveryBuilder.builder(AieServiceInfo.class)
          .client(Platform.instance.getProjectCurator()).basePath(Platform.SERVICES).build();
      try {
        sd.start();
      } catch (Exception e) {
        throw new BradatoException(PlatformError.FAILED_CONFIG_SERVER_CONNECT, e, "Could not start service discovery");
      }
      // Assigned only after start succeeds. A failed start leaves it null, and the next call tries
      // again.
      discovery = sd;
    }
    return discovery;
  }

  /**
   * Uses ServiceFactory's lock, so both classes share one write lock.
   */
  static void lockForWrite() {
    ServiceFactory.lockForWrite();
  }

  static void unlockForWrite() {
    ServiceFactory.unlockForWrite();
  }

  /**
   * Drops the service discovery and resets ServiceFactory, which registers its services again
   * unless told to forget them.
   *
   * @param clearServices whether ServiceFactory forgets its registered services
   */
  static void reset(boolean clearServices) {
    // The old discovery is dropped before the services are registered again, so they go to a new
    // discovery on the new client. It is not closed: that would delete the nodes just registered
    // again under the same ids, and close the caches ServiceFactory.reset closes. Its nodes go
    // away with the old client, which CuratorHelper closes next.
    synchronized (ServiceDiscoveryHelper.class) {
      discovery = null;
    }
    ServiceFactory.reset(clearServices);
  }
}
