/*
 * Checks how DefaultEndpoints derives ports by adding a named offset to a base port, and how it
 * builds endpoint URIs from a host, a port and an optional path.
 */
package com.bradato.sdk.esb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DefaultEndpointsTest {

  @Test
  public void givesPortsFromTheBaseportAndEndpointUris() {
    // ADMIN_PORT_OFFSET adds 3 to the base port, so 20000 gives 20003.
    assertEquals(20003, DefaultEndpoints.getPort(20000, DefaultEndpoints.Ports.ADMIN_PORT_OFFSET));
    assertEquals("store.rest.port", DefaultEndpoints.Ports.STORE_REST_PORT.getPropertyName());
    assertEquals("http://localhost:20001/documentReceiver",
        DefaultEndpoints.getRemoteEndpointUriFromBaseport("localhost", 20000, "documentReceiver", false));
    // The secure flag selects https and a different offset from the same base port, giving 20002
    // instead of the 20001 used for http. A null path leaves no trailing slash.
    assertEquals("https://localhost:20002", DefaultEndpoints.getRemoteEndpointUriFromBaseport("localhost", 20000, null, true));
    assertEquals("http://localhost:8080/query", DefaultEndpoints.getRemoteQueryReceiver("localhost", 8080));
    assertEquals("http://localhost:8080/message", DefaultEndpoints.getRemoteMessageReceiver("localhost", 8080));
    assertEquals("http://localhost:8080/admin", DefaultEndpoints.getRemoteAdminUri("localhost", 8080));
    assertEquals("http://localhost:8080", DefaultEndpoints.getUri("localhost", 8080, null));
  }
}
