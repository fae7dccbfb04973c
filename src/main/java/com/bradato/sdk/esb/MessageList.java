package com.bradato.sdk.esb;

import com.bradato.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.UUID;

/**
 * A message that carries other messages, in order, such as a {@link PropertiesMessage} that says
 * which component is to receive the message after it.
 */
public class MessageList extends AbstractPlatformMessage implements Iterable<PlatformMessage> {

  private static final long serialVersionUID = -6420393788931406113L;

  private ArrayList<PlatformMessage> messages = new ArrayList<PlatformMessage>();

  public MessageList(final UUID clientId, final PlatformMessage... messages) {
    super(clientId);
    // Keeps the given order; the list holds the messages themselves.
    this.messages.addAll(Arrays.asList(messages));
  }

  public void add(final PlatformMessage message) {
    messages.add(message);
  }

  public int size() {
    return messages.size();
  }

  @Override
  public Iterator<PlatformMessage> iterator() {
    return messages.iterator();
  }

  /**
   * The copy has its own list of the same messages.
   */
  @SuppressWarnings("unchecked")
  @Override
  public MessageList clone() {
    final MessageList copy = (MessageList) super.clone();
    // super.clone already gave the base state its own copies; here the list is copied, but its
    // messages stay shared.
    copy.messages = (ArrayList<PlatformMessage>) messages.clone();
    return copy;
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(super.hashCode(), messages);
  }

  @Override
  public boolean equals(final Object obj) {
    // The cast holds since super.equals requires the same class.
    return super.equals(obj) && messages.equals(((MessageList) obj).messages);
  }

  @Override
  public String toString() {
    return super.toString() + " " + messages;
  }
}
