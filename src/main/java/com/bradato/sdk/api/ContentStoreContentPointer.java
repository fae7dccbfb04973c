/*
 * Points at one item in a named content store by store name and id, and reaches the store through
 * the ContentStoreProvider service that ServiceFactory looks up on each call. Only the size is
 * kept after a lookup; the stream, last-modified time and external URI are fetched anew every
 * time.
 */
package com.bradato.sdk.api;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.ingest.ContentPointer;
import com.bradato.service.ServiceFactory;

import java.io.InputStream;

public class ContentStoreContentPointer implements ContentPointer {

  private final String id;
  private final String storeName;
  /**
   * A negative value means the size is not known yet, so getSize asks the store.
   */
  private long cachedSize = -1;

  public ContentStoreContentPointer(String storeName, String id) {
    this(storeName,id, -1);
  }

  public ContentStoreContentPointer(String storeName, String id, long cachedSize) {
    this.id=id;
    this.storeName = storeName;
    this.cachedSize = cachedSize;
  }

  @Override
  public String getId() {
    return id;
  }

  public long getCachedSize() { return cachedSize; }
  public void setCachedSize(long value) { cachedSize=value; }

  @Override
  public InputStream getStream() throws BradatoException {
    return ServiceFactory.getService(ContentStoreProvider.class).get(storeName, id);
  }

  @Override
  public String getStoreName() {
    return storeName;
  }

  public String getExternalUri() {
    // The checked BradatoException is rethrown wrapped in a RuntimeException, so callers of this
    // method need not handle it.
    try {
      return ServiceFactory.getService(ContentStoreProvider.class).externalize(storeName, id);
    } catch (BradatoException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public long getLastModified() {
    try {
      return ServiceFactory.getService(ContentStoreProvider.class).getLastModified(storeName, id);
    } catch (BradatoException e) {
      throw new RuntimeException(e);
    }

  }

  @Override
  public long getSize() {
    // Example: with the two-argument constructor the first call finds -1, asks the provider and
    // stores, say, 2048, and later calls return 2048 without a lookup; a cached 0 counts as known,
    // and setCachedSize(-1) forces a fresh lookup.
    if (cachedSize < 0) {
      try {
        cachedSize = ServiceFactory.getService(ContentStoreProvider.class).getSize(storeName, id);
      } catch (BradatoException e) {
        throw new RuntimeException(e);
      }
    }
    return cachedSize;
  }
}
