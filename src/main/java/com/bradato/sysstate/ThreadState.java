package com.bradato.sysstate;

import com.bradato.sdk.esb.PlatformMessage;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Holds stack of currently-executing components within a specific thread, along with
 * additional information, such as the message id, document id, etc.
 */
class ThreadState {
    
    /**
     * Records the last activity seen on the thread, kept for display in toString.
     */
    public enum ThreadEvent { HoldingForSkew, Processing, ProcessingDocument, Sending, Idle };
    
    public static class ComponentStateHolder
    {
        private final ComponentRuntimeState cstate;
        private final SystemStateMonitor.ComponentEvent startingEvent;
        public ComponentStateHolder(final ComponentRuntimeState cstate, final SystemStateMonitor.ComponentEvent event) {
            this.cstate = cstate;
            startingEvent = event;
        }
        public ComponentRuntimeState getComponentRuntimeState() {
            return cstate;
        }
        public String getName() {
            return cstate.getComponentName();
        }
        public SystemStateMonitor.ComponentEvent getStartingEvent() {
            return startingEvent;
        }
        @Override
        public String toString() {
            return "ComponentStateHolder [cstate=" + cstate + ", startingEvent=" + startingEvent + "]";
        }
    }

    /**
     * Stack of components on this thread, nested as one component calls the next; the top is the
     * last element.
     */
    private final LinkedList<ComponentStateHolder> componentStates = new LinkedList<>();
    PlatformMessage msgBeingProcessed;
    PlatformMessage msgBeingSent = null;
    String docId;
    String fromOrToUri;
    ThreadEvent lastEvent;
    DocumentState.ThreadType threadType = DocumentState.ThreadType.Unknown;
    String name;
    boolean haveProcessedADocument = false;

    @Override
    public String toString() {
        final ComponentStateHolder instanceState = peekInstanceState();
        final String componentName = (instanceState != null) ? instanceState.getName() : "?";
        return String.format("msgId: %s, docId: %s, component: %s, uri: %s, lastEvent: %s, threadType: %s, threadName: %s", (msgBeingProcessed != null) ? msgBeingProcessed.getMessageId() : null, docId, componentName, fromOrToUri, lastEvent, threadType, name);
    }

    /**
     * @return returns number of states pushed onto the stack
     */
    public int instanceStateStackSize() {
    	return componentStates.size();
    }
    
    /**
     * Returns null on an empty stack instead of throwing.
     */
    public ComponentStateHolder peekInstanceState() {
        if (componentStates.isEmpty()) {
            return null;
        }
        try {
            return componentStates.getLast();
        } catch (final NoSuchElementException ex) {
            return null;
        }
    }

    /**
     * Pushes the component onto the stack unless the same component is already on top.
     * @param cstate component runtime state to push
     * @param event event that started the component
     * @return the peeked instance state, or null if there is no instance
     */
    public ComponentStateHolder pushInstanceState(final ComponentRuntimeState cstate, final SystemStateMonitor.ComponentEvent event) {
        // Re-entry into the component already on top is collapsed, so one pop balances repeated
        // pushes of the same component; a null cstate is ignored.
        if (cstate != null && (componentStates.isEmpty() || !componentStates.getLast().getName().equals(cstate.getComponentName()))) {
            componentStates.add(new ComponentStateHolder(cstate, event));
        }
        return peekInstanceState();
    }

    /**
     * Pop a component instance from the event stack.
     * @return Component that was removed.
     */
    public ComponentStateHolder popInstanceState() {
        ComponentStateHolder instanceState = null;
        if (!componentStates.isEmpty()) {
            // Popping also releases this thread's counter in that component, ending its active
            // time there.
            instanceState = componentStates.removeLast();
            instanceState.cstate.returnCounter();
        }
        return instanceState;
    }
}
