package com.bradato.sdk.esb;

/**
 * A message that can be sent as part of a message group, a chain of messages the platform
 * processes as one.
 */
public interface GroupedMessage extends PlatformMessage {

  /**
   * The group this message belongs to and its position there, counted from 0.
   */
  GroupedMessageId getGroupedMessageId();

  void setGroupedMessageId(GroupedMessageId id);

  /**
   * Makes {@code next} the message that follows this one in its group: {@code next} gets the
   * group's id at the following position, and this message records that one more follows.
   */
  void addMessageToGroup(GroupedMessage next);
}
