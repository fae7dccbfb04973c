/*
 * Implements every SystemStateMonitor method as a no-op: event and registration calls do nothing,
 * and queries report that nothing is tracked. SystemState uses this monitor until setMonitor
 * replaces it.
 */
package com.bradato.sysstate;

import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.util.BaseTypesMap;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class NoOpSystemStateMonitor implements SystemStateMonitor {

    /**
     * Returns null for any name, so callers must handle a missing state.
     */
    public ComponentRuntimeState getComponentState(String componentName) {
        return null;
    }

    /**
     * Returns a new empty set on each call, so a caller may add to it without affecting anyone
     * else.
     */
    public HashSet<ComponentRuntimeState> getComponentStates() {
        return new HashSet<ComponentRuntimeState>();
    }

    public HashSet<DocumentState> getDocumentStates() {
        return new HashSet<DocumentState>();
    }

    public void startEvent(ComponentEvent event, PlatformMessage msg, String componentName, String debugInfo) {
    }

    public void stopEvent(ComponentEvent event) {
    }

    public void startDocumentEvent(PlatformMessage msg, String componentName, IngestDocument doc) {
    }

    public void stopDocumentEvent(PlatformMessage msg, String componentName, IngestDocument doc, long duration) {
    }
    
    public void registerMetricsCollectorForComponent(String componentName, MetricsCollector metricsCollector) {
        
    }
    
    /**
     * Returns null rather than an empty map, and getRegisteredMetricComponents below likewise
     * returns null rather than an empty list.
     */
    public BaseTypesMap<String,Object> getCollectedMetricsForComponent(String fullyQualifiedComponentName, Class<? extends MetricsCollector> metricsCollectorClass) {
        return null;
    }
    
    public List<String> getRegisteredMetricComponents() {
        return null;
    }

    public void clearCollectedMetricsForComponent(String fullyQualifiedComponentName, Class<? extends MetricsCollector> metricsCollectorClass) {
        
    }

    /**
     * No document or message is ever reported present, and the in-flight count is always zero.
     */
    public boolean isDocumentPresent(UUID clientId, UUID correlationId) {
        return false;
    }

    public boolean isMessagePresent(UUID clientId, String msgId) {
        return false;
    }

    public int getNumDocumentsInFlight() {
        return 0;
    }

}
