/*
 * Platform message carrying a GUID and the URI to connect to; equality needs the base message to
 * agree as well as both values.
 */
package com.bradato.client.streaming;

import com.bradato.sdk.esb.AbstractPlatformMessage;
import com.bradato.util.ObjectUtils;

import java.net.URI;

/**
 * Contains the information included when a stream opens a new connection.
 */
public class StreamResponse extends AbstractPlatformMessage {
  
  private String guid = null;
  
  private URI uri = null;
  
  public StreamResponse() {
    
  }

  public String getGuid() {
    return this.guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }
  
  public URI getConnectUri() {
    return uri;
  }
  
  public void setConnectUri(URI value) {
    this.uri = value;
  }
  
  @Override
  public String toString() {
    return String.format("StreamResponse [guid=%s,uri=%s]", guid, uri);
  }

  @Override
  public int hashCode() {
    // Hashes on the guid alone; objects equal under equals share a guid, so the hash contract
    // holds.
    return this.guid == null ? 0 : this.guid.hashCode();
  }

  @Override
  public boolean equals(Object other) {
    if(other instanceof StreamResponse && super.equals(other)) {
      StreamResponse o = (StreamResponse)other;
      return ObjectUtils.equals(this.guid, o.guid) && ObjectUtils.equals(this.uri, o.uri);
    }
    return false;
  }
  
  
}
