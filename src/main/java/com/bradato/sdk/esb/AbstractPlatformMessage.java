/*
 * Holds the state every platform message shares, and gives it value equality and a clone whose
 * history list, workflow queue and metadata are separate from the original's. The history list and
 * the metadata exist from construction. The workflow queue stays null until a setter sets it or a
 * getter is asked to create it, so callers that must not create one use getWorkflowQueue(false).
 * Subclasses extend clone, equals and hashCode by calling these and adding their own fields.
 */
package com.bradato.sdk.esb;

import com.bradato.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The common state of every {@link PlatformMessage}. Two messages are equal when they are of the
 * same class and have the same client id, message id, history, redelivery flag, workflows (none
 * and an empty queue count alike) and metadata.
 */
public abstract class AbstractPlatformMessage implements PlatformMessage {

  private static final long serialVersionUID = 2849301584917651284L;

  private UUID clientId;
  private MessageId messageId;
  /**
   * Starts empty and is replaced only in clone, so addMessageHistory can append without a null
   * check.
   */
  private ArrayList<MessageHistory> history = new ArrayList<MessageHistory>();
  private boolean redelivered;
  private WorkflowQueue workflowQueue;
  private MessageMetadata metadata = new MessageMetadata();

  protected AbstractPlatformMessage() {
  }

  protected AbstractPlatformMessage(final UUID clientId) {
    this.clientId = clientId;
  }

  @Override
  public UUID getClientId() {
    return clientId;
  }

  @Override
  public void setClientId(final UUID clientId) {
    this.clientId = clientId;
  }

  @Override
  public MessageId getMessageId() {
    return messageId;
  }

  @Override
  public void setMessageId(final MessageId messageId) {
    this.messageId = messageId;
  }

  @Override
  public List<MessageHistory> getMessageHistory() {
    return history;
  }

  @Override
  public void addMessageHistory(final MessageHistory hist) {
    history.add(hist);
  }

  @Override
  public boolean isRedelivered() {
    return redelivered;
  }

  @Override
  public void setRedelivered(final boolean redelivered) {
    this.redelivered = redelivered;
  }

  @Override
  public WorkflowQueue getWorkflowQueue() {
    // Creates and keeps an empty queue on the first call, so later calls return the same instance.
    return getWorkflowQueue(true);
  }

  @Override
  public WorkflowQueue getWorkflowQueue(final boolean create) {
    if (workflowQueue == null && create) {
      workflowQueue = new WorkflowQueue();
    }
    return workflowQueue;
  }

  @Override
  public void setWorkflowQueue(final WorkflowQueue queue) {
    this.workflowQueue = queue;
  }

  @Override
  public void setWorkflowQueue(final String... workflows) {
    this.workflowQueue = new WorkflowQueue(workflows);
  }

  @Override
  public MessageMetadata getMetadata() {
    return metadata;
  }

  @Override
  public Object getProperty(final String key) {
    return metadata.getProperty(key);
  }

  @Override
  public void setProperty(final String key, final Object value) {
    metadata.setProperty(key, value);
  }

  /**
   * Copies the message; its history, workflows and metadata are copied too, so changing them on
   * the copy leaves this message as it is.
   */
  @SuppressWarnings("unchecked")
  @Override
  public AbstractPlatformMessage clone() {
    try {
      final AbstractPlatformMessage copy = (AbstractPlatformMessage) super.clone();
      // ArrayList.clone copies only the list, so the MessageHistory entries, which have setters,
      // are shared with the original.
      copy.history = (ArrayList<MessageHistory>) history.clone();
      copy.workflowQueue = workflowQueue == null ? null : workflowQueue.clone();
      copy.metadata = new MessageMetadata(metadata);
      return copy;
    } catch (final CloneNotSupportedException e) {
      // PlatformMessage extends Cloneable, so super.clone() succeeds; the checked exception only
      // has to be caught.
      throw new IllegalStateException(e);
    }
  }

  @Override
  public int hashCode() {
    // Uses only the class, client id and message id. Equal messages agree on all three, so the
    // hash stays consistent with equals while leaving out the mutable history, queue and metadata.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(getClass().hashCode(), clientId), messageId);
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == null || obj.getClass() != getClass()) {
      return false;
    }
    final AbstractPlatformMessage o = (AbstractPlatformMessage) obj;
    return ObjectUtils.equals(clientId, o.clientId) && ObjectUtils.equals(messageId, o.messageId)
        && history.equals(o.history) && redelivered == o.redelivered
        && ObjectUtils.equals(queueOrEmpty(), o.queueOrEmpty()) && metadata.equals(o.metadata);
  }

  private WorkflowQueue queueOrEmpty() {
    // A fresh queue with no workflows, routeImmediately false and forceOnQueue null. A message
    // without a queue therefore equals one whose queue was created but never filled.
    return workflowQueue == null ? new WorkflowQueue() : workflowQueue;
  }

  @Override
  public String toString() {
    // Leaves out the history and the redelivery flag; a null queue prints as "null".
    return getClass().getSimpleName() + "[clientId=" + clientId + ", messageId=" + messageId + ", workflows="
        + workflowQueue + ", metadata=" + metadata + "]";
  }
}
