package com.bradato.sysstate;

/**
 * Provides access to the current state of the underlying platform, such as what components
 * are executing at the time the method is called:
 * 
 * <pre>
 *     Collection&lt;ComponentRuntimeState&gt; states = SystemState.instance().getComponentStates();
 *     Collection&lt;DocumentState&gt; docs = SystemState.instance().getDocumentStates();
 * </pre>
 */
public final class SystemState {
    
    /**
     * Starts as the no-op monitor, so instance() never returns null unless setMonitor is given
     * null. The field is not volatile, so a replacement may not be seen at once by other threads.
     */
    private static SystemStateMonitor monitor = new NoOpSystemStateMonitor();
    
    /**
     * @return the instance of the system state monitor for this JVM.
     */
    public static SystemStateMonitor instance() {
        return monitor;
    }
    
    /**
     * Set the singleton to an instance of SystemStateMonitor that should be used.
     * @param monitor SystemStateMonitor instance to use
     */
    public static void setMonitor(final SystemStateMonitor monitor) {
        SystemState.monitor = monitor;
    }
}
