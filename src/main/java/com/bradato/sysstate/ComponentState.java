package com.bradato.sysstate;

/**
 * Provides accessors to the current state of a component.
 * To get the latest results, it is necessary to call
 * <i>SystemState.instance().getComponentStates()</i> again.
 */
public interface ComponentState {
    /**
     * Implementations are snapshots; values do not update after they are fetched.
     */
    public String getComponentName();
    /**
     * Total number of messages processed.
     * 
     * @return number of messages
     */
    public long getMessagesProcessed();
    
    /**
     * Total number of documents processed.
     * 
     * @return number of documents
     */
    public long getDocumentsProcessed();
    
    /**
     * Average number of messages processed per second.
     * 
     * @return number of messages per second
     */
    public double getMessagesPerSecond();
    
    /**
     * Average number of documents processed per second.
     * 
     * @return number of documents per second
     */
    public double getDocumentsPerSecond();
    
    /**
     * The % of time spent actively processing.
     * 
     * @return percentage
     */
    public double getPercentProcessing();
    
    /**
     * The % of time spent blocking waiting to send a message.
     * 
     * @return percentage
     */
    public double getPercentBlockedSending();
    
    /**
     * % of time idle (doing nothing, no processing, waiting for documents)
     * 
     * @return percentage
     */
    public double getPercentBlockedForInput();
}
