/*
 * Exposes an AdminApi implementation through a JMX RMI connector on a free loopback port. It then
 * gets a proxy from ServiceFactory and checks that the attribute read and the operation call reach
 * the implementation. It also checks that the BradatoException declared by twice comes back with
 * its error code and original message. The registry and connector server are started before
 * JMXUtils.expose is given the port. Teardown unregisters the bean, stops the connector and
 * unexports the registry.
 */
package com.bradato.client.exposedapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.exposedapi.ExposedApi;
import com.bradato.sdk.client.exposedapi.jmx.JmxInvokable;
import com.bradato.sdk.client.exposedapi.jmx.JmxManageable;
import com.bradato.sdk.client.exposedapi.jmx.JmxReadable;
import com.bradato.sdk.error.PlatformError;
import com.bradato.service.ServiceFactory;
import com.bradato.service.ZooKeeperTestBase;
import com.bradato.util.JmxUtils;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;

import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import org.junit.Test;

public class JMXUtilsTest extends ZooKeeperTestBase {

  /**
   * Admin carries no JMX annotations; expose is given this interface, whose annotations make
   * getName readable and twice invokable.
   */
  @JmxManageable
  public interface AdminApi extends ExposedApi {
    @JmxReadable
    String getName();

    @JmxInvokable
    int twice(int x) throws BradatoException;
  }

  public static class Admin implements AdminApi {
    @Override
    public String getName() {
      return "admin";
    }

    @Override
    public int twice(int x) throws BradatoException {
      // Negative input fails with CODE_ERROR and a formatted message, so twice(-1) gives "no twice
      // of -1", which the caller reads through getOriginalMessage.
      if (x < 0) {
        throw new BradatoException(PlatformError.CODE_ERROR, "no twice of %d", x);
      }
      return 2 * x;
    }
  }

  @Test
  public void exposedApiIsReachedThroughServiceFactoryAndThrowsItsDeclaredException() throws Exception {
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    InetAddress loopback = InetAddress.getLoopbackAddress();
    int port;
    // Binding port 0 picks a free port, which is released at once so the registry can bind it.
    try (ServerSocket s = new ServerSocket(0, 0, loopback)) {
      port = s.getLocalPort();
    }
    // Through this factory, the registry and the connector's RMI server both bind only the
    // loopback interface.
    RMIServerSocketFactory onLoopback = p -> new ServerSocket(p, 0, loopback);
    Registry registry = LocateRegistry.createRegistry(port, null, onLoopback);
    // The URL names the jmxrmi entry in that registry, and the connector serves the same MBean
    // server that JMXUtils registers into.
    JMXConnectorServer server = JMXConnectorServerFactory.newJMXConnectorServer(
        new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi"),
        Map.of(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, onLoopback), JMXUtils.getMBeanServer());
    server.start();
    ObjectName name = JmxUtils.getAdminObjectName(AdminApi.class);
    try {
      JMXUtils.expose(name, AdminApi.class, new Admin(), false, port);
      AdminApi api = ServiceFactory.getService(AdminApi.class, 2000);
      assertEquals("admin", api.getName());
      assertEquals(42, api.twice(21));
      try {
        api.twice(-1);
        fail("twice of -1");
      } catch (BradatoException e) {
        assertEquals(PlatformError.CODE_ERROR, e.getErrorCode());
        assertEquals("no twice of -1", e.getOriginalMessage());
      }
    } finally {
      // Teardown runs in reverse order of setup.
      JMXUtils.unregister(name);
      server.stop();
      UnicastRemoteObject.unexportObject(registry, true);
    }
  }
}
