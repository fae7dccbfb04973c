// Stands in for the search platform's per-client bookkeeping of what its document receiver was
// sent (the platform itself is not available here).
package com.bradato.stub;

import com.bradato.sdk.esb.PlatformMessage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * What one client id sent to the stand-in's document receiver: the messages processed, the ids of
 * the documents they carried, and the message groups completed. Read it while holding the
 * {@link StubIndex} it came from, or after the sender is done.
 */
public final class ClientRecord {

  final List<PlatformMessage> messages = new ArrayList<PlatformMessage>();
  final List<String> documentIds = new ArrayList<String>();
  final Set<String> groups = new LinkedHashSet<String>();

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
}
