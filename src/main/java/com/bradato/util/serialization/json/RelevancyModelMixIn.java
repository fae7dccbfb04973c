/*
 * Jackson mix-in that sets how a relevancy model is written: a fixed property order, one property
 * dropped, zero-valued numbers omitted, and three set-valued properties exposed through their
 * setters and left out when null.
 */
package com.bradato.util.serialization.json;

import com.bradato.sdk.search.relevancy.RelevancyModel;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Set;

/**
 * The listed properties are written first, in this order; any property not listed follows after
 * them.
 */
@JsonPropertyOrder({ "name", "source", "version", "accuracy", "lastModified",  "publishThreshold",  "maxHistory",
                     "maxSignalAge", "signalTypes", "featureWhitelist", "featureBlacklist", "options", "weights"})
public interface RelevancyModelMixIn {

  // JsonIgnore on the getter drops the query string from output and, since no other accessor for
  // it is annotated here, from input too.
  @JsonIgnore
  public abstract String getQueryString();

  // NON_DEFAULT on a primitive omits the value when it is zero, so a version of 0 is not written.
  @JsonProperty
  @JsonInclude(Include.NON_DEFAULT)
  public abstract long getVersion();

  @JsonProperty
  @JsonInclude(Include.NON_DEFAULT)
  public abstract long getLastModified();

  @JsonProperty
  @JsonInclude(Include.NON_DEFAULT)
  public abstract double getPublishThreshold();

  @JsonProperty
  @JsonInclude(Include.NON_DEFAULT)
  public abstract double getAccuracy();

  @JsonProperty
  @JsonInclude(Include.NON_DEFAULT)
  public abstract RelevancyModel.Source getSource();

  @JsonProperty
  @JsonInclude(Include.NON_NULL)
  public abstract void setSignalTypes(Set<String> signalTypes);

  @JsonProperty
  @JsonInclude(Include.NON_NULL)
  public abstract void setFeatureWhitelist(Set<String> featureWhitelist);

  @JsonProperty
  @JsonInclude(Include.NON_NULL)
  public abstract void setFeatureBlacklist(Set<String> featureBlacklist);

}
