package com.bradato.sdk.esb;

import com.bradato.util.ObjectUtils;

/**
 * The place of a message in a message group: the group's id and the message's position in it,
 * counted from 0. A number of children of 1 says that another message of the group follows; the
 * last message of a group has none.
 */
public class GroupedMessageId extends MessageId {

  private static final long serialVersionUID = -4600617488059047283L;

  private final String groupId;

  /**
   * The id of the first message of a group.
   */
  public GroupedMessageId(final String groupId) {
    // The first message sits at position 0, so its text form is "groupId:0".
    this(groupId, new long[] { 0 });
  }

  public GroupedMessageId(final String groupId, final long[] parts) {
    super(parts);
    this.groupId = groupId;
  }

  public String getGroupId() {
    return groupId;
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), groupId);
  }

  @Override
  public boolean equals(final Object obj) {
    // The cast holds because super.equals accepts only objects of this very class.
    return super.equals(obj) && ObjectUtils.equals(groupId, ((GroupedMessageId) obj).groupId);
  }

  @Override
  public String toString() {
    return groupId + ":" + stringValue();
  }
}
