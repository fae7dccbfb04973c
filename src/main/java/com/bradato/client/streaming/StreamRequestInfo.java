/*
 * Holds the settings for a streaming request (document mode, facets, SSL, buffer size, routing
 * depth, connect timeout and keep-alive interval) and moves them into and out of a
 * PlatformMessage's properties under the streamRequestInfo prefix. serializeIntoMessage writes
 * each setting as a prefixed property and then the bare prefix as a true marker, which
 * messageContainsStreamRequest checks. The message constructor reads the settings back, falling
 * back to the current defaults for any property that is absent.
 */
package com.bradato.client.streaming;

import com.bradato.sdk.esb.PlatformMessage;

/**
 * Class for telling the server what to send over a connection.
 */
public class StreamRequestInfo implements Cloneable {
  
  public static final long DEFAULT_CONNECT_TIMEOUT = 60000l;
  
  public static final long DEFAULT_MIN_KEEPALIVE_PING_FREQUENCE_MILLIS = 0l;
  
  public static final String PROP_PREFIX = "streamRequestInfo";
  
  public static final int DEFAULT_BUFFER_SIZE = 16384;
  
  public static boolean messageContainsStreamRequest(PlatformMessage msg) {
    // A message without the marker property counts as carrying no stream request.
    return msg.getMetadata().getProperty(PROP_PREFIX, false);
  }
  
  /** Indicates if documents should be returned */
  protected StreamMode documentMode = StreamMode.NONE;
  
  /** Indicates if facets should be returned */
  protected boolean facets = false;
  
  private int bufferSize = DEFAULT_BUFFER_SIZE;
  
  private long connectTimeout = DEFAULT_CONNECT_TIMEOUT;
  
  /** Keepalive ping frequency in milliseconds */
  private long keepAliveFrequency = DEFAULT_MIN_KEEPALIVE_PING_FREQUENCE_MILLIS;
  
  /** Default to no routing depth */
  private int routingDepth = 0;
  
  /**
   * Default to disabled SSL
   */
  private boolean ssl = false;
  
  public StreamRequestInfo() {
    
  }
  
  public StreamRequestInfo(PlatformMessage msg) {
    // Each lookup passes the field's current value as its default, so properties absent from the
    // message keep the initial values.
    this.setDocumentMode(msg.getMetadata().getProperty(PROP_PREFIX + ".docs", (String)null));
    this.setStreamFacets(msg.getMetadata().getProperty(PROP_PREFIX + ".facets", this.isStreamFacets()));
    this.setSSL(msg.getMetadata().getProperty(PROP_PREFIX + ".ssl", this.isSSL()));
    this.setBufferSize(msg.getMetadata().getProperty(PROP_PREFIX + ".buffersize", this.bufferSize));
    this.setRoutingDepth(msg.getMetadata().getProperty(PROP_PREFIX + ".routingdepth", this.routingDepth));
    this.setConnectTimeout(msg.getMetadata().getProperty(PROP_PREFIX + ".timeout", this.connectTimeout));
    this.setKeepAliveFrequency(msg.getMetadata().getProperty(PROP_PREFIX + ".keepAliveFrequency", this.keepAliveFrequency));
  }
  
  public void serializeIntoMessage(PlatformMessage msg) {
    msg.setProperty(PROP_PREFIX + ".ssl", this.ssl);
    // Written as the enum constant's name, such as FULL, which setDocumentMode(String) parses
    // back.
    msg.setProperty(PROP_PREFIX + ".docs", this.documentMode.toString());
    msg.setProperty(PROP_PREFIX + ".facets", this.isStreamFacets());
    msg.setProperty(PROP_PREFIX + ".buffersize", this.bufferSize);
    msg.setProperty(PROP_PREFIX + ".timeout", this.connectTimeout);
    msg.setProperty(PROP_PREFIX + ".keepAliveFrequency", this.keepAliveFrequency);
    
    // Zero is the starting value and the reading side's fallback, so leaving the property out
    // keeps a round trip exact.
    if(this.routingDepth != 0) {
      msg.setProperty(PROP_PREFIX + ".routingdepth", this.getRoutingDepth());
    }
    
    msg.setProperty(PROP_PREFIX, true);
  }
  
  public long getConnectTimeout() {
    return this.connectTimeout;
  }
  
  public void setConnectTimeout(long value) {
    this.connectTimeout = value;
  }
  
  public int getRoutingDepth() {
    return this.routingDepth;
  }

  public boolean isSSL() {
    return ssl;
  }

  public void setSSL(boolean value) {
    this.ssl = value;
  }

  public void setRoutingDepth(int value) {
    this.routingDepth = value;
  }

  public int getBufferSize() {
    return bufferSize;
  }

  public void setBufferSize(int value) {
    this.bufferSize = value;
  }

  public StreamMode getDocumentMode() {
    return this.documentMode;
  }

  public void setDocumentMode(StreamMode value) {
    this.documentMode = value;
  }
  
  protected void setDocumentMode(String value) {
    // A null value leaves the mode unchanged; otherwise the upper-cased text must name a
    // StreamMode constant, or Enum.valueOf throws IllegalArgumentException.
    if (value != null) {
      this.documentMode = StreamMode.valueOf(value.toUpperCase());
    }
  }

  
  public boolean isStreamDocuments() {
    return (this.documentMode == StreamMode.FULL);
  }
  
  public boolean isStreamDocumentIds() {
    return (this.documentMode == StreamMode.ID);
  }
  
  @Deprecated
  public void setStreamDocumentIds(boolean value) {
    // Clearing resets to NONE only when the mode is ID; with mode FULL, passing false leaves FULL
    // in place.
    if(value) {
      setDocumentMode(StreamMode.ID);
    } else {
      if(getDocumentMode() == StreamMode.ID) {
        setDocumentMode(StreamMode.NONE);
      }
    }
  }

  @Deprecated
  public void setStreamDocuments(boolean value) {
    // Clearing resets to NONE only when the mode is FULL; an ID mode survives a false value.
    if(value) {
      setDocumentMode(StreamMode.FULL);
    } else {
      if(getDocumentMode() == StreamMode.FULL) {
        setDocumentMode(StreamMode.NONE);
      }
    }
  }
  
  public boolean isStreamFacets() {
    return this.facets;
  }

  public void setStreamFacets(boolean value) {
    this.facets = value;
  }

  public long getKeepAlivePingFrequency() {
    return keepAliveFrequency;
  }

  public void setKeepAliveFrequency(long keepAliveFrequency) {
    this.keepAliveFrequency = keepAliveFrequency;
  }

  @Override
  public int hashCode() {
    // Uses only mode and facets, a subset of what equals compares, so equal objects still hash
    // alike; 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    final int prime = 31;
    int result = 1;
    result = (prime * result) + this.documentMode.hashCode();
    result = (prime * result) + (this.facets ? 1231 : 1237);
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if(this == obj) {
      return true;
    }
    
    if(obj instanceof StreamRequestInfo) {
      StreamRequestInfo other = (StreamRequestInfo)obj;
      
      // Keep-alive frequency takes no part in equality.
      return this.ssl == other.ssl
          && this.documentMode == other.documentMode 
          && this.facets == other.facets 
          && this.bufferSize == other.bufferSize
          && this.routingDepth == other.routingDepth
          && this.connectTimeout == other.connectTimeout;
      
    }
    
    return false;
    
  }
  
  @Override
  public StreamRequestInfo clone() {
    try {
      // The shallow copy is independent of the source because every field is a primitive or an
      // enum.
      return (StreamRequestInfo)super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }
  
  
  
}
