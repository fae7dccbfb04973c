// Stands in for the search platform's audit store (what became of each ingest client's messages)
// and its system event store, which cannot be had here.
package com.bradato.stub;

import com.bradato.sdk.client.EventStoreApi;
import com.bradato.sdk.client.audit.AuditClientSummary;
import com.bradato.sdk.client.audit.AuditReaderApi;
import com.bradato.sdk.client.audit.AuditWriterApi;
import com.bradato.sdk.event.SystemEvent;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The audit and event store of the stand-in. A client's summary comes from its
 * {@link ClientRecord} in the {@link StubIndex}: what it really sent and how that was processed.
 * Events added are kept in memory.
 */
public final class StubAudit implements AuditReaderApi, AuditWriterApi, EventStoreApi {

  private final StubIndex index;
  private final List<SystemEvent> events = new CopyOnWriteArrayList<SystemEvent>();

  public StubAudit(final StubIndex index) {
    this.index = index;
  }

  @Override
  public AuditClientSummary getSummary(final UUID clientId) {
    synchronized (index) {
      final ClientRecord rec = index.getRecord(clientId);
      return rec == null ? null : rec.summary(clientId);
    }
  }

  @Override
  public AuditClientSummary waitForCompletion(final UUID clientId, final long timeout) {
    final long end = System.currentTimeMillis() + timeout;
    synchronized (index) {
      AuditClientSummary summary = getSummary(clientId);
      while (summary == null || !summary.isComplete()) {
        final long left = end - System.currentTimeMillis();
        if (left <= 0) {
          return null;
        }
        try {
          index.wait(left);
        } catch (final InterruptedException e) {
          Thread.currentThread().interrupt();
          return null;
        }
        summary = getSummary(clientId);
      }
      return summary;
    }
  }

  @Override
  public void makeInactive(final UUID clientId) {
    synchronized (index) {
      final ClientRecord rec = index.getRecord(clientId);
      if (rec != null) {
        rec.active = false;
      }
    }
  }

  @Override
  public void clientHeartbeat(final UUID clientId) {
    synchronized (index) {
      final ClientRecord rec = index.getRecord(clientId);
      if (rec != null) {
        rec.lastHeartbeat = System.currentTimeMillis();
      }
    }
  }

  @Override
  public void addEvent(final SystemEvent event) {
    events.add(event);
  }

  /**
   * @return the events added, oldest first
   */
  public List<SystemEvent> getEvents() {
    return events;
  }
}
