/*
 * Registers services through ServiceFactory against the ZooKeeper set up by the base class, then
 * looks them up. Lookups work by API with a wait in milliseconds, by node name, and through
 * listeners told of registrations. EchoFactory's clients report the address, port and locality
 * they were given, so each answer shows which instance responded. The second test registers a
 * service that has only a local implementation class.
 */
package com.bradato.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.curator.x.discovery.ServiceInstance;
import org.junit.Test;

public class ServiceFactoryTest extends ZooKeeperTestBase {

  public interface EchoApi {
    String echo(String s);
  }

  /**
   * Answers with the port and locality the service instance gave it.
   */
  public static class EchoFactory extends AbstractClientApiFactory<EchoApi> {
    @Override
    public EchoApi getApi(Class<EchoApi> clazz) {
      // address, port and local are fields inherited from AbstractClientApiFactory.
      return s -> s + "@" + address + ":" + port + (local ? " local" : "");
    }
  }

  public static class LocalEcho implements EchoApi {
    @Override
    public String echo(final String s) {
      return s + " here";
    }
  }

  // getService(api, node) once waited forever for a service missing on that node.
  @Test(timeout = 30000)
  public void registeredServiceIsFoundHeardOfAndRegisteredAgainOnReset() throws Exception {
    // Before anything is registered, the lookup waits 200 ms and then yields null instead of
    // throwing.
    assertNull(ServiceFactory.getService(EchoApi.class, 200));

    ServiceInstance<AieServiceInfo> si = ServiceFactory.registerService(EchoApi.class, "echo", 4711, EchoFactory.class);
    assertEquals("hi@127.0.0.1:4711 local", ServiceFactory.getService(EchoApi.class, 2000).echo("hi"));
    assertNotNull(ServiceFactory.getService(EchoApi.class, "local"));
    long start = System.currentTimeMillis();
    assertNull(ServiceFactory.getService(EchoApi.class, "elsewhere"));
    // A lookup for a node that lacks the service must return null within a second instead of
    // waiting.
    assertTrue(System.currentTimeMillis() - start < 1000);

    AtomicInteger heard = new AtomicInteger();
    ServiceFactory.addServiceListener(EchoApi.class, heard::incrementAndGet);
    // The service is already registered, so adding the listener calls it once straight away.
    assertEquals(1, heard.get());
    ServiceFactory.unregisterService(si);
    // Unregistering is seen asynchronously, so the test polls until a lookup with no wait finds
    // nothing.
    waitFor(() -> ServiceFactory.getService(EchoApi.class, 0, false) == null);
    ServiceFactory.registerService(si);
    waitFor(() -> heard.get() == 2);

    // The reset closes the connection whose session held the registration.
    CuratorHelper.reset(false, null, null, null, null);
    assertEquals("hi@127.0.0.1:4711 local", ServiceFactory.getService(EchoApi.class, 2000).echo("hi"));
  }

  // The custom factory is optional: a service with only a local class once failed to register.
  @Test(timeout = 30000)
  public void serviceWithoutCustomFactoryIsCreatedFromItsLocalClass() throws Exception {
    final AieServiceInfo info = ServiceFactory.prepareServiceInfo("local echo", null);
    info.setLocalClass(LocalEcho.class);
    ServiceFactory.registerService(ServiceFactory.prepareServiceInstanceBuilder(EchoApi.class.getName(), info, 4712).build());
    assertEquals("hi here", ServiceFactory.getService(EchoApi.class, 2000).echo("hi"));
  }
}
