/*
 * Tracks per-component statistics: message and document counts, plus nanoseconds spent in each
 * InstanceState, gathered from one InstanceStateCounter per worker thread. A thread calls
 * changeState to enter a state, which binds it to a counter taken from the pool or newly created;
 * returnCounter moves that counter to Inactive and gives it back. Every counter ever created stays
 * in counterList, so the time getters sum the whole history. A synchronized count of threads that
 * are not inactive drives a separate idle counter, which measures time during which no thread is
 * active.
 */
package com.bradato.sysstate;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Holds the current processing state of a component.
 */
public class ComponentRuntimeState implements Comparable<ComponentRuntimeState>, Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Divisor for the time averages in getTime, so it must not be zero.
     */
    private final int maxInstances;
    private final String componentName;
    /**
     * Counters released by returnCounter and handed out again by borrowCounter, so the number of
     * counters grows only with the number of threads active at the same time.
     */
    private final ConcurrentLinkedQueue<InstanceStateCounter> counterPool;
    /* store counters for all threads ever used by this instance */
    private final CopyOnWriteArrayList<InstanceStateCounter> counterList;
    /**
     * Component-wide counter that is Processing while any thread is active and Inactive otherwise.
     * It starts Inactive with no start time, so idle time before the first activity is not
     * counted.
     */
    private final InstanceStateCounter idleCounter = new InstanceStateCounter();
    private final AtomicLong messageCount = new AtomicLong(0), documentCount = new AtomicLong(0);
    
    private static final long NANOS_PER_MILLI = 1000 * 1000;
    
    public ComponentRuntimeState(final String componentName, final int maxInstances) {
        this.maxInstances = maxInstances;
        this.componentName = componentName;
        counterPool = new ConcurrentLinkedQueue<>();
        counterList = new CopyOnWriteArrayList<>();
    }
    
    /**
     * Takes a pooled counter if one exists, otherwise creates one and records it in counterList. A
     * reused counter keeps its accumulated times, so totals keep growing across threads.
     */
    private InstanceStateCounter borrowCounter() {
        InstanceStateCounter counter = counterPool.poll();
        if (counter == null) {
            counter = new InstanceStateCounter();
            counterList.add(counter);
        }
        return counter;
    }
    
    /**
     * Releases the calling thread's counter. It forces the counter to Inactive through
     * updateStateCounter so that activeCount drops, then unmaps and pools it; a thread with no
     * counter is ignored.
     */
    public void returnCounter() {
        final long threadId = Thread.currentThread().getId();
        final InstanceStateCounter counter = threadCounters.get(threadId);
        if (counter != null) {
            if (counter.getCurrentState() != InstanceState.Inactive) {
                updateStateCounter(InstanceState.Inactive, counter);
            }
            threadCounters.remove(threadId);
            counterPool.add(counter);
        }
    }

    /**
     * Number of threads whose counter is in a state other than Inactive; it is only changed inside
     * the synchronized updateStateCounter.
     */
    private int activeCount = 0;
    /**
     * Maps the calling thread's id to its borrowed counter; each thread adds or removes only its
     * own key.
     */
    private final Map<Long,InstanceStateCounter> threadCounters = new ConcurrentHashMap<>();
    
    /**
     * Records that the calling thread entered the given state, borrowing a counter on its first
     * call or on its first call after returnCounter.
     */
    public void changeState(final InstanceState state) {
        final long threadId = Thread.currentThread().getId();
        InstanceStateCounter counter = threadCounters.get(threadId);
        if (counter == null) {
            counter = borrowCounter();
            threadCounters.put(threadId, counter);
        }
        updateStateCounter(state, counter);
    }
        
    /**
     * Synchronized so that activeCount and idleCounter change together. Only transitions across
     * the Inactive boundary count, so going from Processing to WaitingToSend leaves activeCount
     * alone. Example: thread A starts Processing (0 to 1, idle counter switches to Processing), B
     * starts (1 to 2), A goes Inactive (2 to 1), then B goes Inactive (1 to 0, idle counter
     * switches back to Inactive).
     */
    private synchronized void updateStateCounter(final InstanceState state, final InstanceStateCounter counter) {
        final InstanceState prevState = counter.changeState(state);
            if (state == InstanceState.Inactive && prevState != InstanceState.Inactive) {
                /* if active count hits 0 then switch to inactive state, otherwise do nothing */
                if (--activeCount == 0) {
                    idleCounter.changeState(InstanceState.Inactive);
                }
            } else if (state != InstanceState.Inactive && prevState == InstanceState.Inactive) {
                /* switch to active state (since active count goes from 0 to 1), otherwise do nothing */
                if (++activeCount == 1) {
                    idleCounter.changeState(InstanceState.Processing);
                }
            }
    }
    
    public void incrementMessageCount() {
        messageCount.incrementAndGet();
    }
    
    public void incrementDocumentCount() {
        documentCount.incrementAndGet();
    }
    
    
    /**
     * Equality, hashing and ordering all use only componentName, so two states with the same name
     * stand for the same component in sets.
     */
    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof ComponentRuntimeState)) {
            return false;
        }
        return componentName.equals(((ComponentRuntimeState) obj).componentName);
    }

    @Override
    public int hashCode() {
        return componentName.hashCode();
    }

    public String getComponentName() {
        return componentName;
    }

    public long getMessagesProcessed() {
        return messageCount.get();
    }

    public long getDocumentsProcessed() {
        return documentCount.get();
    }

    public long getProcessingTime() {
        return getTime(InstanceState.Processing);
    }

    
    /**
     * @param state either Processing, WaitingToSend, or Inactive
     * @return Time (in milliseconds) spent in the indicated state, averaged over the
     *         maximum number of instances and including the current (possibly ongoing) state.
     */
    private long getTime(final InstanceState state) {
        // Example: two counters holding 3,000,000,000 and 1,000,000,000 ns with maxInstances 2
        // give 4,000,000,000 / 2 / 1,000,000 = 2000 ms; the integer divisions truncate at each
        // step.
        long ptime = 0;
        // Iterates the copy-on-write list, so counters added at the same time do not disturb the
        // sum. Each counter adds its in-progress interval if it is currently in this state.
        for (final InstanceStateCounter counter : counterList) {
            if (counter != null) {
                ptime += counter.getTime(state);
            }
        }
        /* Average over the instances and convert to milliseconds. */
        return ptime / maxInstances / NANOS_PER_MILLI;
    }

    public long getSendingTime() {
        return getTime(InstanceState.WaitingToSend);
    }
    
    /**
     * Not averaged: the idle counter is component-wide, so this is the wall time in milliseconds
     * during which no thread was active.
     */
    public long getInputWaitTime() {
        return idleCounter.getTime(InstanceState.Inactive) / NANOS_PER_MILLI;
    }

    /**
     * Compares this instance to another based on the compareTo of the supplied state's componentName.
     */
    @Override
    public int compareTo(final ComponentRuntimeState that) {
        return componentName.compareTo(that.componentName);
    }

    @Override
    public String toString() {
        // Each getter reads the clock separately, so the three times come from slightly different
        // instants.
        return String.format("[name: %s, msgs: %d, docs: %d, procTime(ms): %d, sendTime(ms): %d, waitTime(ms): %d]", componentName, getMessagesProcessed(), getDocumentsProcessed(), getProcessingTime(), getSendingTime(), getInputWaitTime());
    }
    
}
