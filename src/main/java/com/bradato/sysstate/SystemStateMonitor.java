package com.bradato.sysstate;

import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.util.BaseTypesMap;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public interface SystemStateMonitor {
    /**
     * Events passed to startEvent and stopEvent; stopEvent carries no message, so implementations
     * match it against the most recent start on the same thread.
     */
    public enum ComponentEvent 
    { 
        SystemProcessingMessage,
        InstanceProcessingMessage, 
        SendingMessage,
        TransferringToComponent, 
    };
    
    public void startEvent(final ComponentEvent event, final PlatformMessage msg, final String componentName, final String info);
    
    public void stopEvent(final ComponentEvent event);

    /**
     * The duration given to stopDocumentEvent is forwarded to
     * MetricsCollector.stopProcessingDocument, which takes milliseconds.
     */
    public void startDocumentEvent(final PlatformMessage msg, final String componentName, final IngestDocument doc);
    
    public void stopDocumentEvent(final PlatformMessage msg, final String componentName, final IngestDocument doc, final long duration);

    /**
     * @return Snapshot of collected state statistics, including statistics about
     *         time spent blocking on input and output.
     */
    public Collection<ComponentRuntimeState> getComponentStates();

    /**
     * Get the runtime state for a single component.
     * 
     * @param componentName
     *            Name of the component to look up.
     * @return Runtime state of the indicated component
     */
    public ComponentRuntimeState getComponentState(String componentName);

    /**
     * @return Snapshot of collected document state statistics.
     */
    public Collection<DocumentState> getDocumentStates();
    
    /**
     * @return number of documents that are currently being processed.
     */
    public int getNumDocumentsInFlight();
    
    /**
     * Checks to determine if a document is being currently processed.
     * @param clientId ID of client that originated the message
     * @param correlationId ID of message
     * @return whether or not the document is present
     */
    public boolean isDocumentPresent(UUID clientId, UUID correlationId);

    /**
     * Checks to determine if a message is being currently processed.
     * @param clientId ID of client that originated the message
     * @param messageType Message type
     * @return whether or not the message is present
     */
    public boolean isMessagePresent(UUID clientId, String messageType);

    /**
     * Registers a metrics collector for a specific component for collecting metrics during processing.
     * @param fullyQualifiedComponentName name of the component.
     * @param metricsCollector MetricCollector that implements the logic
     */
    public void registerMetricsCollectorForComponent(String fullyQualifiedComponentName, MetricsCollector metricsCollector);
    
    /**
     * Gets the metrics collected for a registered component by the given metrics collector class.
     * @param fullyQualifiedComponentName name of the component.
     * @param metricsCollectorClass Class of MetricCollector that drives the collector
     * @return Metrics for component
     */
    public BaseTypesMap<String,Object> getCollectedMetricsForComponent(String fullyQualifiedComponentName, Class<? extends MetricsCollector> metricsCollectorClass);
    
    /**
     * Gets the registered components for which metrics are being collected.
     * @return registered components
     */
    public List<String> getRegisteredMetricComponents();

    /**
     * Clears the stored collected metrics across all instances of the named component
     * and of the given metric collector class.
     * @param fullyQualifiedComponentName Name of the component to clear the metrics for.
     * @param metricsCollector Metric collector class for which metrics are to be cleared
     */
    public void clearCollectedMetricsForComponent(String fullyQualifiedComponentName, Class<? extends MetricsCollector> metricsCollector);
}
