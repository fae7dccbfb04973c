package com.bradato.sdk.esb;

import com.bradato.sdk.BradatoRuntimeException;
import com.bradato.sdk.error.PlatformError;

/**
 * We have several places where we need to refer to the same or similar default endpoints and messages
 * (mainly in shared test classes, sdk test classes, kernel test classes), and passing strings
 * of the form "avm://documentReceiver" is brittle, inconsistent, and totally non-refactorable.
 * 
 * This file is an attempt to remedy that. We have constants for various strings and more refactorable,
 * easier-to-understand-by-looking mechanisms for generating the types of strings we have been using.
 * 
 * Note: we don't provide a way to get the schemes of these endpoints in any other case than lower case.
 */
public class DefaultEndpoints {
  /**
   * Each offset is added to a baseport. Groups reuse the same small values: the STORE, ZOO and
   * PERFMON entries overlap the receiver offsets and each other. So offsets only stay distinct
   * within one group on one baseport.
   */
  public enum Ports {
    BASEPORT_OFFSET(0),
    /**
     * Aliases may only name constants declared above them. Naming a later constant by its simple
     * name here would be an illegal forward reference.
     */
    WEBAPPS_PORT_OFFSET(BASEPORT_OFFSET.offset),
    RECEIVER_PORT_OFFSET(1), 
    SECURE_RECEIVER_PORT_OFFSET(2), 
    ADMIN_PORT_OFFSET(3), 
    REMOTE_JMX_PORT_OFFSET(4),
    REMOTE_SPRING_PORT_OFFSET(6),
    PROCESS_PORT_OFFSET(7),     //profiling port
    PROFILER_OFFSET(8),     //profiling UDP server
    NIO_RECEIVER_PORT_OFFSET(9),
    PERFMON_REMOTE_CLIENT_OFFSET(11),
    SQLSDK_XSERVER_OFFSET(12),          //for open office server
    SQLSDK_SERVER_OFFSET(13),          //for open office query port - this is used to query for data directly
    TEIID_ODBC_OFFSET(15),  //odbc for teiid connections
    TEIID_JDBC_OFFSET(16),  //jdbc via teiid
    JDBC_DRIVER_CONTAINER(17),  //jdbc via teiid
    TEIID_SERVER_CONTAINER(18),  //jdbc via teiid
    HBASE_MINI_CLUSTER_OFFSET(19),

    STORE_REST_PORT(RECEIVER_PORT_OFFSET.offset),        //required
    STORE_API_PORT(BASEPORT_OFFSET.offset),         //required
    STORE_STORAGE_PORT(SECURE_RECEIVER_PORT_OFFSET.offset),     //required
    STORE_SSL_STORAGE_PORT(3),  //optional
    STORE_AGENT_CHILD_OFFSET(4),
    STORE_PERFMON_REMOTE_CLIENT_OFFSET(5),
    STORE_JMX_OFFSET(6),        //optional
    STORE_MX4J_TOOL_OFFSET(7),           //optional
    STORE_DB_OFFSET(8),         //optional

    ZOO_CLIENT_OFFSET(BASEPORT_OFFSET.offset),
    ZOO_QUORUM1_OFFSET(RECEIVER_PORT_OFFSET.offset),
    ZOO_QUORUM2_OFFSET(SECURE_RECEIVER_PORT_OFFSET.offset),
    ZOO_AGENT_CHILD_OFFSET(ADMIN_PORT_OFFSET.offset),

    PERFMON_REMOTE_SERVER_OFFSET(BASEPORT_OFFSET.offset),
    PERFMON_AGENT_CHILD_OFFSET(RECEIVER_PORT_OFFSET.offset);

    /**
     * The minimum difference between each type of communication port.
     * If you modified this, it's possible you broke routing schemes, paths, etc.
     */
    public static final int MINIMUM_BASEPORT_DIFF = 20;

    private final int offset;

    Ports(int o) {
      // Reading this static field inside an enum constructor compiles only because it is a
      // compile-time constant. If this throws, the Ports class fails to initialise, and every
      // constant becomes unusable. Only the upper bound is checked; a negative offset passes.
      if (o >= MINIMUM_BASEPORT_DIFF) {  //TODO - there's probably a better way to ensure this
        throw new BradatoRuntimeException(
                PlatformError.CODE_ERROR,
                "The offset (%d) cannot be greater than or equal to the minimum baseport difference (%d)",
                o,
                MINIMUM_BASEPORT_DIFF);
      }
      offset = o;
    }

    public int getOffset() {
      return offset;
    }

    public String getOffsetAsString() {
      return String.valueOf(offset);
    }

    /**
     * For example, STORE_REST_PORT becomes "store.rest.port".
     */
    public String getPropertyName() {
      return this.name().toLowerCase().replace('_', '.');
    }
  }

  /**
   * For example, baseport 20000 with ADMIN_PORT_OFFSET (3) gives 20003. No range check is made on
   * the sum.
   */
  public static int getPort(int baseport, Ports port) {
    return baseport + port.getOffset();
  }

  /* START LOCAL ENDPOINT DESCRIPTIONS */
  public static final String REMOTE_ENDPOINT_PROTOCOL_DEFAULT = "http";
  public static final String REMOTE_ENDPOINT_SECURE_PROTOCOL_DEFAULT = "https";

  public static final String LOCAL_ENDPOINT_PROTOCOL_DEFAULT = "avm";

  public static final String LOCAL_DOCUMENT_RECEIVER = "documentReceiver";
  public static final String LOCAL_QUERY_RECEIVER = "queryReceiver";
  public static final String LOCAL_MESSAGE_RECEIVER = "messageReceiver";
  public static final String LOCAL_ALERT_SERVICE = "alertService";

  public static final String WORKFLOW_DEFAULT_INGEST="ingest";
  public static final String WORKFLOW_DEFAULT_SEARCH="search";

  public static final String LOCAL_CONTENT_STORE = "contentStore";
  /* END LOCAL ENDPOINT DESCRIPTIONS */

  /* START REMOTE ENDPOINT DESCRIPTIONS */
  public static final String REMOTE_MESSAGE_SERVICE_PATH = "message";
  public static final String REMOTE_QUERY_RECEIVER_PATH = "query";
  /* END REMOTE ENDPOINT DESCRIPTIONS */

  public static final String SINK_WORKFLOW = "sink";
  public static final String SINK_STAGE = "sink.sink";

  /**
   * Gets the URI for the "/query" endpoint with the given host and port.
   * This uses http endpooints by default.
   * Convenience method for calling getUri(String, int, String)
   * @param host the host
   * @param port the port
   * @return e.g. "http://localhost/query"
   */
  public static String getRemoteQueryReceiver(String host, int port) {
    return getUri(host, port, REMOTE_QUERY_RECEIVER_PATH);
  }

  /**
   * Gets the URI for the "/message" endpoint with the given host and port.
   * This uses http endpooints by default.
   * Convenience method for calling getUri(String, int, String)
   * @param host the host
   * @param port the port
   * @return e.g. "http://localhost/message"
   */
  public static String getRemoteMessageReceiver(String host, int port) {
    return getUri(host, port, REMOTE_MESSAGE_SERVICE_PATH);
  }

  /**
   * Gets the URI for a given endpoint (HTTP) with the given host and port.
   * This uses http endpooints by default. If you pass a null component, we return a URI
   * at the root of the given host and port
   * @param host the host
   * @param port the port
   * @param component the remote endpoint
   * @return e.g. "http://localhost:8080" if you pass in a null component, "http://localhost:8080/query" if you pass in "query".
   */
  public static String getUri(String host, int port, String component) {
    // A null component yields the bare root with no trailing slash. An empty component yields a
    // trailing "/". The host is inserted exactly as given.
    String endpoint = component == null ? "" : "/" + component;
    return String.format("%s://%s:%d%s", REMOTE_ENDPOINT_PROTOCOL_DEFAULT, host, port, endpoint);
  }

  /**
   * Gets the remote endpoint with the given host, baseport, and component (endpoint).
   * The port used is the RECEIVER_PORT_OFFSET, or the SECURE_RECEIVER_PORT_OFFSET when using SSL.
   * If you pass a null component, we return a URI at the root of the given host and port
   * @param host the host
   * @param baseport the baseport
   * @param component the remote endpoint
   * @param useSSL whether to use https and the secure receiver port
   * @return e.g. host = localhost, baseport = 20000, component = documentReceiver, return is "http://localhost:20001/documentReceiver"
   */
  public static String getRemoteEndpointUriFromBaseport(String host, int baseport, String component, boolean useSSL) {
    String protocol = useSSL ? REMOTE_ENDPOINT_SECURE_PROTOCOL_DEFAULT : REMOTE_ENDPOINT_PROTOCOL_DEFAULT;
    int port = useSSL ? baseport + Ports.SECURE_RECEIVER_PORT_OFFSET.getOffset() : baseport + Ports.RECEIVER_PORT_OFFSET.getOffset();
    String endpoint = component == null ? "" : "/" + component;
    return String.format("%s://%s:%d%s", protocol, host, port, endpoint);
  }

  /**
   * Gets the remote admin URI with the given host and port.
   * This uses http endpooints by default.
   * Convenience method for calling getUri(String, int, String)
   * @param host the host
   * @param port the port
   * @return e.g. "http://localhost/admin"
   */
  public static String getRemoteAdminUri(String host, int port) {
    // The port is used as passed, not derived from a baseport with ADMIN_PORT_OFFSET.
    return getUri(host, port, "admin");
  }
}
