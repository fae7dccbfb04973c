package com.bradato.sdk.api;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.PooledClient;

import java.io.InputStream;
import java.util.List;

/**
 * Service looked up through ServiceFactory. Content pointers pass their store name as the
 * namespace argument.
 */
@PooledClient
public interface ContentStoreProvider {

  /**
   * Interface fields are implicitly public static final, like DEFAULT_NAMESPACE below.
   */
  String description = "Bradato Content Store Service";

  /**
   * Name of the default content store namespace.
   */

  public static final String DEFAULT_NAMESPACE="aie.default";

  /**
   * Every per-item call is keyed by a namespace plus an id. The same id in two namespaces names
   * two separate items.
   */
  public boolean contains(String namespaceName, String id) throws BradatoException;

  /**
   * Takes the content as a stream. This interface does not say who closes it, so callers and
   * implementations must agree on that.
   */
  public void add(String namespaceName, String id, InputStream content) throws BradatoException;

  public void delete(String namespaceName, String id) throws BradatoException;

  public void deleteAll(String namespaceName) throws BradatoException;

  public long getTotalRecords(String namespaceName) throws BradatoException;

  public long getDiskUtilization()  throws BradatoException;

  public List<String> getNamespaces()  throws BradatoException;

  /**
   * Provides read-only access to the specified content.
   */
  public InputStream get(String namespace, String id) throws BradatoException;

  /**
   * Retrieve the size in bytes of a piece of content.
   *
   * @return Size in bytes of the referenced content.
   */
  public long getSize(String namespace, String contentId) throws BradatoException;

  /**
   * Retrieve the last modified time of specified piece of content.
   *
   * @param namespace Namespace of content.
   * @param contentId Unique content ID within the namespace.
   * @return last modified time of the content.
   */
  public long getLastModified(String namespace, String contentId) throws BradatoException;

  /**
   * Generates a URI for the content store resource that can
   * be used to gain read-only access to the content.
   */
  public String externalize(String namespace, String contentId) throws BradatoException;
}
