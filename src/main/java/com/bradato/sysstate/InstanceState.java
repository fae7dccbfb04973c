package com.bradato.sysstate;

/**
 * State that the component instance is currently in.
 */
public enum InstanceState {
    /**
     * Indices select slots in InstanceStateCounter's time array, which has 4 slots; index 1 is
     * unused, and any new index must stay below 4.
     */
    Processing(0),
    WaitingToSend(2),
    Inactive(3);
    
    private int idx;
    InstanceState(int idx) {
        this.idx = idx;
    }
    
    public int getIndex() {
        return idx;
    }
}
