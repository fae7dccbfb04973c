package com.bradato.sdk.ingest;

import com.bradato.sdk.esb.AbstractPlatformMessage;
import com.bradato.sdk.esb.GroupedMessage;
import com.bradato.sdk.esb.GroupedMessageId;
import com.bradato.util.ObjectUtils;

/**
 * The base of the messages that change an index: documents, bulk updates, commits, optimizations
 * and backups. Such a message can be part of a message group.
 */
public abstract class IndexMessage extends AbstractPlatformMessage implements GroupedMessage {

  private static final long serialVersionUID = 6907612315286960043L;

  private GroupedMessageId groupedMessageId;

  protected IndexMessage() {
  }

  @Override
  public GroupedMessageId getGroupedMessageId() {
    return groupedMessageId;
  }

  @Override
  public void setGroupedMessageId(final GroupedMessageId groupedMessageId) {
    this.groupedMessageId = groupedMessageId;
  }

  /**
   * Gives {@code next} the id of this message's group at the following position, and sets this
   * message's number of children to 1 to say that another message of the group follows.
   *
   * @throws IllegalStateException when this message is in no group
   */
  @Override
  public void addMessageToGroup(final GroupedMessage next) {
    if (groupedMessageId == null) {
      throw new IllegalStateException("Message is not part of a message group: " + this);
    }
    // The last part is the position in the group, e.g. parts {7, 2} give next {7, 3}. An empty
    // parts array throws ArrayIndexOutOfBoundsException.
    final long[] parts = groupedMessageId.getParts();
    parts[parts.length - 1]++;
    next.setGroupedMessageId(new GroupedMessageId(groupedMessageId.getGroupId(), parts));
    // Set to 1 whatever its earlier value, so adding twice from one message still leaves 1.
    groupedMessageId.setNumberOfChildren(1);
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), groupedMessageId);
  }

  @Override
  public boolean equals(final Object obj) {
    // The cast assumes super.equals has returned false for anything that is not an IndexMessage.
    return super.equals(obj) && ObjectUtils.equals(groupedMessageId, ((IndexMessage) obj).groupedMessageId);
  }

  @Override
  public String toString() {
    return groupedMessageId == null ? super.toString() : super.toString() + " group=" + groupedMessageId;
  }
}
