package com.bradato.service;

import java.util.List;

import org.apache.curator.x.discovery.ProviderStrategy;
import org.apache.curator.x.discovery.ServiceInstance;
import org.apache.curator.x.discovery.details.InstanceProvider;
import org.apache.curator.x.discovery.strategies.RoundRobinStrategy;

/**
 * Picks an instance registered by this JVM when there is one, and otherwise goes round the
 * registered instances in turn.
 */
final class RoundRobinUnlessLocalStrategy implements ProviderStrategy<AieServiceInfo> {

  /**
   * One strategy is shared across lookups, so its turn counter carries over from call to call.
   */
  private final RoundRobinStrategy<AieServiceInfo> roundRobin = new RoundRobinStrategy<>();

  @Override
  public ServiceInstance<AieServiceInfo> getInstance(InstanceProvider<AieServiceInfo> instanceProvider) throws Exception {
    List<ServiceInstance<AieServiceInfo>> instances = instanceProvider.getInstances();
    // When several local instances are listed, the first in list order always wins.
    for (ServiceInstance<AieServiceInfo> instance : instances) {
      if (ServiceFactory.isLocal(instance)) {
        return instance;
      }
    }
    // The list already read is handed on, so the round robin sees the same instances.
    return roundRobin.getInstance(() -> instances);
  }
}
