package com.bradato.client.streaming;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Reads the objects of one section of a stream (documents, ids or facet buckets) from a
 * {@link StreamedResponseClient} as they arrive, until the section ends. It is its own iterator,
 * so it can be iterated once.
 *
 * @param <T> the type of the objects
 */
class StreamingIterator<T> implements Iterable<T>, Iterator<T> {

  private final Class<T> type;
  private final StreamedResponseClient client;
  private T next;
  private boolean ended;

  StreamingIterator(final Class<T> type, final StreamedResponseClient client) {
    this.type = type;
    this.client = client;
  }

  @Override
  public Iterator<T> iterator() {
    return this;
  }

  /**
   * @throws ClassCastException when the stream holds an object of another type
   */
  @Override
  public boolean hasNext() {
    // Reads one object ahead and holds it until next() takes it, so repeated hasNext() calls
    // receive nothing more. Once the section has ended, the client is never read again.
    if (next == null && !ended) {
      final Object o;
      // Calls that lock on the same client cannot receive at the same time.
      synchronized (client) {
        o = client.receive();
      }
      // A null from receive marks the end of the section.
      if (o == null) {
        ended = true;
      } else {
        next = type.cast(o);
      }
    }
    return next != null;
  }

  @Override
  public T next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    final T result = next;
    next = null;
    return result;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }
}
