package com.bradato.sdk.search;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A note that a stage of the search workflow adds to a {@link QueryResponse}, such as a spelling
 * suggestion or a timing: the stage that wrote it, its name, a message and properties.
 */
public class QueryFeedback implements Serializable {

  private static final long serialVersionUID = 6214091713583408729L;

  /**
   * Stage and message name are final and alone form the hash. Message and properties may change
   * without moving the feedback in a hash set, though equals compares them too.
   */
  private final String stageName;
  private final String messageName;
  private String message;
  /**
   * Values are any Object and are compared with their own equals, so array values compare by
   * identity.
   */
  private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

  /**
   * @param stage the name of the stage that wrote it
   * @param name the name of the feedback
   * @param message its message
   */
  public QueryFeedback(final String stage, final String name, final String message) {
    this.stageName = stage;
    this.messageName = name;
    this.message = message;
  }

  public String getStageName() {
    return stageName;
  }

  public String getMessageName() {
    return messageName;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(final String message) {
    this.message = message;
  }

  /**
   * @return the properties, in the order they were set
   */
  public Map<String, Object> getProperties() {
    return properties;
  }

  public void setProperty(final String key, final Object value) {
    properties.put(key, value);
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hashCode(ObjectUtils.hashCode(0, stageName), messageName);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof QueryFeedback)) {
      return false;
    }
    final QueryFeedback o = (QueryFeedback) obj;
    return ObjectUtils.equals(stageName, o.stageName) && ObjectUtils.equals(messageName, o.messageName)
        && ObjectUtils.equals(message, o.message) && properties.equals(o.properties);
  }

  @Override
  public String toString() {
    return stageName + "/" + messageName + ": " + message;
  }
}
