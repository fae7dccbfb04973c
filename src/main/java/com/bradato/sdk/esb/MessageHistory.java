/*
 * Records one processing step of a message as a mutable bean that is compared by value and has a
 * short text form.
 */
package com.bradato.sdk.esb;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;

/**
 * One step in the life of a message: the component that processed it, on which node, and how long
 * it took in milliseconds.
 */
public class MessageHistory implements Serializable {

  private static final long serialVersionUID = -1325618446066946713L;

  private String componentName;
  private String nodeName;
  /**
   * Stays -1 until setProcessingTime is called.
   */
  private long processingTime = -1;

  public String getComponentName() {
    return componentName;
  }

  public void setComponentName(final String componentName) {
    this.componentName = componentName;
  }

  public String getNodeName() {
    return nodeName;
  }

  public void setNodeName(final String nodeName) {
    this.nodeName = nodeName;
  }

  public long getProcessingTime() {
    return processingTime;
  }

  public void setProcessingTime(final long processingTime) {
    this.processingTime = processingTime;
  }

  @Override
  public int hashCode() {
    // Leaves out processingTime; equal entries always share component and node name, so the hash
    // stays consistent with equals.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(componentName), nodeName);
  }

  @Override
  public boolean equals(final Object obj) {
    // instanceof also admits subclasses, and a null argument fails it.
    if (!(obj instanceof MessageHistory)) {
      return false;
    }
    final MessageHistory o = (MessageHistory) obj;
    return ObjectUtils.equals(componentName, o.componentName) && ObjectUtils.equals(nodeName, o.nodeName)
        && processingTime == o.processingTime;
  }

  @Override
  public String toString() {
    // With component "parser", node "n1" and no time set, this gives "parser@n1 -1ms"; null names
    // print as "null".
    return componentName + "@" + nodeName + " " + processingTime + "ms";
  }
}
