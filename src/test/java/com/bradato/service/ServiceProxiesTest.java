/*
 * Checks how service proxies keep or replace the client behind them. The outcome depends on the
 * client annotation on the API and on the failure predicate given at registration. CounterFactory
 * numbers each client it creates, so comparing id() results shows whether two calls reached the
 * same client. nextFailure makes the next call throw a chosen exception once.
 */
package com.bradato.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.bradato.platform.service.TransientTransportErrorPredicate;
import com.bradato.sdk.BradatoException;
import com.bradato.sdk.TransportException;
import com.bradato.sdk.client.PooledClient;
import com.bradato.sdk.client.SharedClient;
import com.bradato.sdk.client.StickyClient;
import com.bradato.sdk.error.KernelError;
import com.bradato.sdk.error.TransportError;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ServiceProxiesTest extends ZooKeeperTestBase {

  public interface Counter {
    /**
     * @return the number of the client, counted as the factory creates them
     */
    int id() throws BradatoException;
  }

  public interface PlainCounter extends Counter {
  }

  @PooledClient
  public interface PooledCounter extends Counter {
  }

  @SharedClient
  public interface SharedCounter extends Counter {
  }

  @StickyClient
  public interface StickyCounter extends Counter {
  }

  /**
   * Numbers the clients it creates; a client throws the failure set in nextFailure once.
   */
  public static class CounterFactory extends AbstractClientApiFactory<Object> {
    static final AtomicInteger created = new AtomicInteger();
    /**
     * One failure slot is shared by every client this factory creates. Each call reads it and
     * clears it, so the failure is thrown once, by whichever client is called next.
     */
    static volatile BradatoException nextFailure;

    @Override
    public Object getApi(Class<Object> api) {
      int n = created.incrementAndGet();
      // Each client is a JDK dynamic proxy that returns its creation number for any method called
      // on it.
      return Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[] {api}, (proxy, method, args) -> {
        BradatoException e = nextFailure;
        nextFailure = null;
        if (e != null) {
          throw e;
        }
        return n;
      });
    }
  }

  private static void failsWith(Counter counter, BradatoException e) {
    CounterFactory.nextFailure = e;
    // Also checks that the proxy passes on the very exception instance instead of wrapping it.
    assertSame(e, assertThrows(BradatoException.class, counter::id));
  }

  @Test
  public void proxiesKeepOrRenewTheirClients() throws Exception {
    TransportException down = new TransportException(KernelError.NETWORK_ERROR, "down");
    ServiceFactory.registerService(PlainCounter.class, "plain", 1, CounterFactory.class, TransientTransportErrorPredicate.class);
    PlainCounter plain = ServiceFactory.getService(PlainCounter.class, 2000);
    int first = plain.id();
    assertEquals(first, plain.id());
    // After an ENDPOINT_DOES_NOT_EXIST failure the plain proxy keeps its client, while after the
    // NETWORK_ERROR failure below it moves to a newly created one.
    failsWith(plain, new TransportException(TransportError.ENDPOINT_DOES_NOT_EXIST, "gone"));
    assertEquals(first, plain.id());
    failsWith(plain, down);
    assertNotEquals(first, plain.id());

    ServiceFactory.registerService(PooledCounter.class, "pooled", 2, CounterFactory.class, TransientTransportErrorPredicate.class);
    PooledCounter pooled = ServiceFactory.getService(PooledCounter.class, 2000);
    // Pooled and shared lookups give back the same proxy object each time.
    assertSame(pooled, ServiceFactory.getService(PooledCounter.class, 0));
    first = pooled.id();
    assertEquals(first, pooled.id());
    failsWith(pooled, down);
    assertNotEquals(first, pooled.id());

    // The shared and sticky services are registered without a failure predicate.
    ServiceFactory.registerService(SharedCounter.class, "shared", 3, CounterFactory.class);
    SharedCounter shared = ServiceFactory.getService(SharedCounter.class, 2000);
    assertSame(shared, ServiceFactory.getService(SharedCounter.class, 0));

    ServiceFactory.registerService(StickyCounter.class, "sticky", 4, CounterFactory.class);
    StickyCounter sticky = ServiceFactory.getService(StickyCounter.class, 2000);
    // Two calls on the sticky proxy return different numbers, so each of them reached a different
    // client.
    assertNotEquals(sticky.id(), sticky.id());
  }
}
