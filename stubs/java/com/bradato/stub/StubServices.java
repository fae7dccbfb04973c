// Stands in for the search platform's ZooKeeper, its service registrations and the JMX connector
// server that its audit and event store are exposed on (the platform itself is not available
// here).
package com.bradato.stub;

import com.bradato.client.exposedapi.JMXUtils;
import com.bradato.platform.service.RemoteIngestApiFactory;
import com.bradato.platform.service.RemoteSearchClientFactory;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.api.ContentStoreProvider;
import com.bradato.sdk.client.ContentStoreClient;
import com.bradato.sdk.client.EventStoreApi;
import com.bradato.sdk.client.SearchClient;
import com.bradato.sdk.client.audit.AuditReaderApi;
import com.bradato.sdk.client.audit.AuditWriterApi;
import com.bradato.sdk.esb.DefaultEndpoints;
import com.bradato.service.AieServiceInfo;
import com.bradato.service.CuratorHelper;
import com.bradato.service.IngestApi;
import com.bradato.service.Platform;
import com.bradato.service.ServiceFactory;
import com.bradato.util.JmxUtils;

import java.io.Closeable;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import org.apache.curator.test.InstanceSpec;
import org.apache.curator.test.TestingServer;
import org.apache.curator.x.discovery.ServiceInstance;
import org.apache.curator.x.discovery.ServiceInstanceBuilder;

/**
 * Makes a running {@link PlatformStub} findable through {@link ServiceFactory}. It uses the
 * ZooKeeper that {@code AIE_ZOOKEEPER} names, or else starts one on loopback (curator-test's
 * {@link TestingServer}) and points the SDK at it; deploys the project and records the stand-in's
 * baseport for this node; and registers, with the loopback address,
 * <ul>
 * <li>{@link IngestApi} and {@link SearchClient} at the stand-in's HTTP port;</li>
 * <li>{@link ContentStoreProvider} and {@link ContentStoreClient}, its {@link StubContentStore};</li>
 * <li>{@link AuditReaderApi}, {@link AuditWriterApi} and {@link EventStoreApi}, a {@link StubAudit}
 * exposed with {@link JMXUtils#expose} on a JMX connector server on a free loopback port.</li>
 * </ul>
 */
public final class StubServices implements Closeable {

  private final TestingServer zk;
  private final String connectString;
  private final StubAudit audit;
  private final List<ServiceInstance<AieServiceInfo>> services = new ArrayList<ServiceInstance<AieServiceInfo>>();
  private final List<ObjectName> mbeans = new ArrayList<ObjectName>();
  private final Registry registry;
  private final JMXConnectorServer jmx;

  private StubServices(final PlatformStub stub) throws Exception {
    ServiceInstanceBuilder.setLocalIpFilter((nif, adr) -> adr.isLoopbackAddress() && adr instanceof Inet4Address);
    final String given = CuratorHelper.getConnectionInfo(false);
    if (given == null) {
      System.setProperty("zookeeper.extendedTypesEnabled", "true");
      zk = new TestingServer(new InstanceSpec(null, -1, -1, -1, true, -1, -1, -1,
          Map.of("clientPortAddress", "127.0.0.1"), "127.0.0.1"), true);
      CuratorHelper.setConnectionInfo(zk.getConnectString());
    } else {
      zk = null;
    }
    connectString = given == null ? zk.getConnectString() : given;

    final Platform p = Platform.instance;
    final String project = "/projects/" + p.getProjectName()
        + (Platform.DEFAULT_PROJECT_ENVIRONMENT_NAME.equals(p.getProjectEnvironment()) ? "" : "/" + p.getProjectEnvironment());
    if (p.getAieRootCurator().checkExists().forPath(project) == null) {
      p.getAieRootCurator().create().creatingParentsIfNeeded().forPath(project);
    }
    final int port = stub.getPort();
    p.setBaseport(p.getProjectName(), p.getProjectEnvironment(), p.getNodeName(),
        port - DefaultEndpoints.Ports.RECEIVER_PORT_OFFSET.getOffset());
    services.add(ServiceFactory.registerService(IngestApi.class, "Bradato Ingest Service", port, RemoteIngestApiFactory.class));
    services.add(ServiceFactory.registerService(SearchClient.class, "Bradato Search Service", port, RemoteSearchClientFactory.class));
    services.add(ServiceFactory.registerService(ContentStoreProvider.class, ContentStoreProvider.description, port,
        StubContentStore.Factory.class));
    services.add(ServiceFactory.registerService(ContentStoreClient.class, "Bradato Content Store Client", port,
        StubContentStore.Factory.class));

    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    final InetAddress loopback = InetAddress.getLoopbackAddress();
    final int jmxPort;
    try (ServerSocket s = new ServerSocket(0, 0, loopback)) {
      jmxPort = s.getLocalPort();
    }
    final RMIServerSocketFactory onLoopback = rp -> new ServerSocket(rp, 0, loopback);
    registry = LocateRegistry.createRegistry(jmxPort, null, onLoopback);
    jmx = JMXConnectorServerFactory.newJMXConnectorServer(
        new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + jmxPort + "/jmxrmi"),
        Map.of(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, onLoopback), JMXUtils.getMBeanServer());
    jmx.start();
    audit = new StubAudit(stub.getIndex());
    for (final Class<?> api : List.of(AuditReaderApi.class, AuditWriterApi.class, EventStoreApi.class)) {
      final ObjectName name = JmxUtils.getAdminObjectName(api);
      mbeans.add(name);
      services.add(JMXUtils.expose(name, api, audit, false, jmxPort));
    }
  }

  /**
   * Registers the services of the running stand-in.
   */
  public static StubServices start(final PlatformStub stub) throws Exception {
    return new StubServices(stub);
  }

  /**
   * @return the ZooKeeper connect string, e.g. {@code 127.0.0.1:34567}
   */
  public String getConnectString() {
    return connectString;
  }

  public StubAudit getAudit() {
    return audit;
  }

  /**
   * Unregisters the services and stops the JMX connector server, and the ZooKeeper if it was
   * started here (the SDK is then pointed at none).
   */
  @Override
  public void close() throws IOException {
    for (final ServiceInstance<AieServiceInfo> s : services) {
      try {
        ServiceFactory.unregisterService(s);
      } catch (final BradatoException e) {
        // the registration goes with the ZooKeeper session anyway
      }
    }
    for (final ObjectName name : mbeans) {
      JMXUtils.unregister(name);
    }
    jmx.stop();
    UnicastRemoteObject.unexportObject(registry, true);
    if (zk != null) {
      CuratorHelper.setConnectionInfo(null);
      zk.close();
    }
  }
}
