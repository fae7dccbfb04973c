package com.bradato.sdk.esb;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * The workflows a message is to pass through, in order. It may ask to be routed immediately, and
 * may name a queue the message is forced on.
 */
public class WorkflowQueue implements Iterable<String>, Serializable, Cloneable {

  private static final long serialVersionUID = -3418290117302786346L;

  /**
   * Not final only so that clone can give the copy its own list; the final flags are shared with
   * the copy.
   */
  private ArrayList<String> workflows = new ArrayList<String>();
  private final boolean routeImmediately;
  private final String forceOnQueue;

  public WorkflowQueue(final String... workflows) {
    // Queues built from workflow names never route immediately and force no queue.
    this(false, null);
    this.workflows.addAll(Arrays.asList(workflows));
  }

  public WorkflowQueue(final boolean routeImmediately, final String forceOnQueue) {
    this.routeImmediately = routeImmediately;
    this.forceOnQueue = forceOnQueue;
  }

  /**
   * Adds a workflow at the end.
   */
  public void append(final String workflow) {
    workflows.add(workflow);
  }

  /**
   * @return the first workflow, or null when there is none
   */
  public String getFirst() {
    // Reads without removing, so the first workflow stays in the queue.
    return workflows.isEmpty() ? null : workflows.get(0);
  }

  public int size() {
    return workflows.size();
  }

  public boolean isRouteImmediately() {
    return routeImmediately;
  }

  /**
   * @return the queue the message is forced on, or null
   */
  public String getForceOnQueue() {
    return forceOnQueue;
  }

  @Override
  public Iterator<String> iterator() {
    return workflows.iterator();
  }

  @SuppressWarnings("unchecked")
  @Override
  public WorkflowQueue clone() {
    try {
      final WorkflowQueue copy = (WorkflowQueue) super.clone();
      copy.workflows = (ArrayList<String>) workflows.clone();
      return copy;
    } catch (final CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public int hashCode() {
    // Adds 1 for the route flag, so the hash still matches whenever equals holds.
    return ObjectUtils.hashCode(workflows.hashCode(), forceOnQueue) + (routeImmediately ? 1 : 0);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof WorkflowQueue)) {
      return false;
    }
    final WorkflowQueue o = (WorkflowQueue) obj;
    return workflows.equals(o.workflows) && routeImmediately == o.routeImmediately
        && ObjectUtils.equals(forceOnQueue, o.forceOnQueue);
  }

  @Override
  public String toString() {
    // Prints only the workflows, so queues that differ only in their flags print alike.
    return workflows.toString();
  }
}
