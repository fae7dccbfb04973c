package com.bradato.sdk.esb;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * A message sent between the SDK and the platform's components: the client that sent it, its id,
 * the workflows it is to pass through, the history of its processing and its metadata.
 */
public interface PlatformMessage extends Serializable, Cloneable {

  UUID getClientId();

  void setClientId(UUID clientId);

  MessageId getMessageId();

  void setMessageId(MessageId messageId);

  List<MessageHistory> getMessageHistory();

  /**
   * Appends a step at the end, so the history keeps processing order.
   */
  void addMessageHistory(MessageHistory history);

  boolean isRedelivered();

  void setRedelivered(boolean redelivered);

  /**
   * @return the workflow queue, created empty when there is none
   */
  WorkflowQueue getWorkflowQueue();

  /**
   * @param create whether to create an empty queue when there is none
   * @return the workflow queue, or null when there is none and none was created
   */
  WorkflowQueue getWorkflowQueue(boolean create);

  void setWorkflowQueue(WorkflowQueue queue);

  /**
   * Sets a new queue of these workflows.
   */
  void setWorkflowQueue(String... workflows);

  MessageMetadata getMetadata();

  Object getProperty(String key);

  void setProperty(String key, Object value);

  /**
   * Redeclared public with this return type, since Object.clone is protected and returns Object.
   */
  PlatformMessage clone();
}
