// Stands in for the search platform's per-client bookkeeping of what its document receiver was
// sent (the platform itself is not available here).
package com.bradato.stub;

import com.bradato.sdk.client.audit.AuditClientSummary;
import com.bradato.sdk.esb.PlatformMessage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * What one client id sent to the stand-in's document receiver: the messages processed, the ids of
 * the documents they carried, the message groups completed, how many messages arrived and failed,
 * and whether the client is still active. Read it while holding the
 * {@link StubIndex} it came from, or after the sender is done.
 */
public final class ClientRecord {

  final List<PlatformMessage> messages = new ArrayList<PlatformMessage>();
  final List<String> documentIds = new ArrayList<String>();
  final Set<String> groups = new LinkedHashSet<String>();
  /** Messages that arrived, including those of a group still open. */
  int received;
  int failedMessages;
  long failedDocuments;
  boolean active = true;
  long lastHeartbeat;

  /**
   * @return the messages processed, in the order they were applied (a group's once it completed)
   */
  public List<PlatformMessage> getMessages() {
    return messages;
  }

  /**
   * @return the ids of the documents in the messages processed, in order
   */
  public List<String> getDocumentIds() {
    return documentIds;
  }

  /**
   * @return the ids of the message groups completed
   */
  public Set<String> getGroups() {
    return groups;
  }

  /**
   * @return false once the client said it sends nothing more
   */
  public boolean isActive() {
    return active;
  }

  /**
   * @return when the client last said it was alive, in milliseconds since the epoch; 0 if never
   */
  public long getLastHeartbeat() {
    return lastHeartbeat;
  }

  /**
   * @return the audit's view: documents completed (those of the messages processed) and failed
   *         (those of the messages that failed); complete once every message that arrived was
   *         processed or failed
   */
  AuditClientSummary summary(final UUID clientId) {
    return new AuditClientSummary(clientId, documentIds.size(), failedDocuments, 0, 0, 0,
        received == messages.size() + failedMessages);
  }
}
