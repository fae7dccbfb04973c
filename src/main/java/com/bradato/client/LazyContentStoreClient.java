/*
 * Defers to a ContentStoreClient that ServiceFactory supplies through a LazyReference, which the
 * LazyReference produces via initValue. Every ContentStoreClient method fetches that instance with
 * get() and forwards its arguments and results unchanged, while close() acts on the reference
 * itself.
 */
package com.bradato.client;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.client.ContentStoreClient;
import com.bradato.sdk.client.InputStreamBuilder;
import com.bradato.sdk.ingest.ContentPointer;
import com.bradato.service.ServiceFactory;
import com.bradato.util.LazyReference;

import java.io.Closeable;
import java.io.IOException;

/**
 * A ContentStoreClient that will create a real one when the first call is made.
 *
 */
public class LazyContentStoreClient implements ContentStoreClient, Closeable {

  /**
   * initValue does the ServiceFactory lookup and may throw any Exception; how that reaches callers
   * of get() is up to LazyReference.
   */
  private final LazyReference<ContentStoreClient> client = new LazyReference<ContentStoreClient>() {
    @Override
    protected ContentStoreClient initValue() throws Exception {
      return ServiceFactory.getService(ContentStoreClient.class);
    }
  };

  @Override
  public void setNamespace(final String namespace) {
    // Even setting the namespace goes through get(), so it needs the service just as the data
    // operations do.
    client.get().setNamespace(namespace);
  }

  @Override
  public ContentPointer store(final String id, final InputStreamBuilder input) throws BradatoException {
    return client.get().store(id, input);
  }

  @Override
  public ContentPointer retrieve(final String id) throws BradatoException {
    return client.get().retrieve(id);
  }

  @Override
  public void delete(final String id) throws BradatoException {
    client.get().delete(id);
  }

  @Override
  public void deleteAll() throws BradatoException {
    client.get().deleteAll();
  }

  @Override
  public long getTotalRecords() throws BradatoException {
    return client.get().getTotalRecords();
  }

  @Override
  public boolean contains(final String id) throws BradatoException {
    return client.get().contains(id);
  }

  @Override
  public void close() throws IOException {
    // Closes the LazyReference rather than calling get(), so closing never asks for the delegate
    // itself.
    client.close();
  }
}
