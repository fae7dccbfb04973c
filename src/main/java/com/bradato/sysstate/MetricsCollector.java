package com.bradato.sysstate;

import com.bradato.sdk.esb.PlatformMessage;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.util.BaseTypesMap;

/**
 * MetricsCollector is an interface for collecting component specific metrics. There are
 * four methods that are implemented: startProcessingDocument(PlatformMessage, IngestDocument),
 * stopProcessingDocument(PlatformMessage, IngestDocument, long), getCollectedMetrics(), and
 * clearCollectedMetrics().
 */
public interface MetricsCollector {

    /**
     * Called before an IngestDocument is processed by a component.
     * @param message PlatformMessage being processed
     * @param doc IngestDocument being processed
     */
    public void startProcessingDocument(PlatformMessage message, IngestDocument doc);

    /**
     * Called after an IngestDocument is processed by a component.
     * @param message PlatformMessage being processed
     * @param doc IngestDocument being processed
     * @param durationMillis Duration for process in milliseconds
     */
    public void stopProcessingDocument(PlatformMessage message, IngestDocument doc, long durationMillis);
    
    /**
     * Collect the metrics for a component.
     * @return Map of metric names to values
     */
    public BaseTypesMap<String,Object> getCollectedMetrics();

    /**
     * Clear the collected metrics for a component.
     */
    public void clearCollectedMetrics();

}
