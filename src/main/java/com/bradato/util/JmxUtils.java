package com.bradato.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * JMX helpers for clients: connecting to a remote JMX RMI connector server and naming the admin
 * MBean of an API.
 */
public class JmxUtils {

  protected JmxUtils() {
  }

  /**
   * Connects to the JMX RMI connector server registered as "jmxrmi" in the RMI registry at
   * host:port, as the JDK's JMX agent does.
   *
   * @param host the host of the RMI registry
   * @param port the port of the RMI registry
   * @param user the user name, or null for no credentials
   * @param password the password
   * @return the connected connector
   * @throws IOException if the connection fails
   */
  public static JMXConnector connectToRemoteServer(String host, int port, String user, String password)
      throws IOException {
    // This JNDI form looks the connector stub up in the RMI registry at host:port under the name
    // jmxrmi.
    JMXServiceURL url = new JMXServiceURL(String.format("service:jmx:rmi:///jndi/rmi://%s:%d/jmxrmi", host, port));
    Map<String, Object> env = new HashMap<>();
    if (user != null) {
      // A user and password pair is the credential form the JDK's JMX agent authenticator expects.
      // Without a user, the environment stays empty.
      env.put(JMXConnector.CREDENTIALS, new String[] {user, password});
    }
    return JMXConnectorFactory.connect(url, env);
  }

  /**
   * Returns the name an API's admin MBean is exposed under, for example
   * Bradato:type=Admin,name=com.bradato.FooApi.
   *
   * @param api the API type
   * @return the object name
   * @throws MalformedObjectNameException if the API name makes no valid object name
   */
  public static ObjectName getAdminObjectName(Class<?> api) throws MalformedObjectNameException {
    // A class name holds none of the characters that would need quoting in an object name value.
    return new ObjectName("Bradato:type=Admin,name=" + api.getName());
  }
}
