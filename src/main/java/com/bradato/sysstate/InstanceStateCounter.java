package com.bradato.sysstate;

import java.io.Serializable;

/**
 * A collection of counters that keeps track of the number of nanoseconds a thread
 * has spent in different states throughout its lifetime. Access is
 * not synchronized. Method calls to change state should only be done when the process
 * is structurally/logically in that portion of the code.
 */
public class InstanceStateCounter implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final int NUM_STATES = 4;
    private final long[] time = new long[NUM_STATES];
    /**
     * -1 means no state has started yet, so the first changeState records no elapsed time.
     */
    private long currentStartNano = -1;
    private InstanceState currentState = InstanceState.Inactive;
    
    /**
     * Change from whatever state is in progress to a new state and start timer.
     * @param newState New state
     * @return the previous state
     */
    public InstanceState changeState(final InstanceState newState) {
        // Elapsed time is charged to the state being left, not to the new one.
        final long newNano = System.nanoTime();
        if (currentStartNano >= 0) {
            time[currentState.getIndex()] += newNano - currentStartNano;
        }
        final InstanceState prevState = currentState;
        currentStartNano = newNano;
        currentState = newState;
        return prevState;
    }

    /**
     * Adds the in-progress interval when asked about the current state; before the first change
     * no interval is in progress, so nothing is added.
     */
    public long getTime(final InstanceState state) {
        long curtime = time[state.getIndex()];
        if (currentState == state && currentStartNano >= 0) {
            curtime += System.nanoTime() - currentStartNano;
        }
        return curtime;
    }
    
    public InstanceState getCurrentState() {
        return currentState;
    }
    

    /**
     * Resets accumulated totals only; the current state and its start time are kept.
     */
    public void clear() {
        for (int i = 0; i < NUM_STATES; ++i) {
            time[i] = 0;
        }
    }
}
