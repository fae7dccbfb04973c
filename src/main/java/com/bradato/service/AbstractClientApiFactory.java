package com.bradato.service;

import java.util.Map;

/**
 * Base of the remote client factories: keeps what ServiceFactory sets from the service instance
 * in protected fields for getApi to use.
 *
 * @param <T> the API type
 */
public abstract class AbstractClientApiFactory<T> implements RemoteClientApiFactory<T> {

  protected String address;
  protected int port;
  /**
   * True once an SSL port is set; port then holds the SSL port.
   */
  protected boolean ssl;
  protected boolean local;
  protected String description;
  protected Map<String, String> factoryParameters;

  @Override
  public void setAddress(String address) {
    this.address = address;
  }

  @Override
  public void setPort(Integer port) {
    // A null port keeps the previous value. The SSL port holds only if setSslPort is called after
    // this.
    if (port != null) {
      this.port = port;
    }
  }

  @Override
  public void setSslPort(Integer sslPort) {
    if (sslPort != null) {
      // Once set, ssl never goes back to false. A later non-null setPort would replace the port
      // while ssl stays true.
      this.port = sslPort;
      this.ssl = true;
    }
  }

  @Override
  public void setLocal(boolean local) {
    this.local = local;
  }

  @Override
  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public void setFactoryParameters(Map<String, String> factoryParameters) {
    this.factoryParameters = factoryParameters;
  }

  /**
   * Sets credentials for the service. They reach the factory only when the service lists
   * AuthParams among its required parameters. The base ignores them; factories that
   * authenticate override this.
   *
   * @param params the credentials
   */
  public void setAuthParams(AuthParams params) {
    // no authentication by default
  }

  /**
   * @param endpoint the endpoint path on the service
   * @return the address of the endpoint, as address:port/endpoint
   */
  protected String getAddress(String endpoint) {
    // For example, address "host", port 8080 and endpoint "api" give "host:8080/api". No scheme is
    // added, and the port is 0 if never set.
    return String.format("%s:%d/%s", address, port, endpoint);
  }
}
