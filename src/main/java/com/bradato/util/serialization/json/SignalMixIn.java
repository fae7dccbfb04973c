/*
 * Jackson mix-in for Signal: its abstract methods match Signal's accessors, so their annotations
 * control how a signal is serialized, exposing each listed property, skipping null references and
 * dropping the validity flag.
 */
package com.bradato.util.serialization.json;

import com.bradato.sdk.search.relevancy.RelevancyFeatureVector;
import com.bradato.sdk.search.relevancy.Signal;
import com.bradato.sdk.security.BradatoPrincipal;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Locale;

/**
 * Extends Signal so that each declared method has the same signature as the one it annotates;
 * being abstract, it is not instantiated itself.
 */
public abstract class SignalMixIn extends Signal {

  /**
   * Names the property "ttl" in lower case and omits it when false, the default for a boolean.
   */
  @JsonProperty("ttl")
  @JsonInclude(Include.NON_DEFAULT)
  abstract public boolean getTTL();

  @JsonProperty
  @JsonInclude(Include.NON_NULL)
  abstract public BradatoPrincipal getPrincipal();

  @JsonProperty
  @JsonInclude(Include.NON_NULL)
  abstract public String getDocId();

  @JsonProperty
  @JsonInclude(Include.NON_NULL)
  abstract public long getDocOrdinal();

  @JsonProperty
  @JsonInclude(Include.NON_NULL)
  abstract public RelevancyFeatureVector getFeatureVector();

  /**
   * The query here is a plain String, so it is written as a JSON string with no query parsing
   * involved.
   */
  @JsonProperty
  @JsonInclude(Include.NON_NULL)
  abstract public String getQuery();

  @JsonProperty
  @JsonInclude(Include.NON_NULL)
  abstract public Locale getLocale();

  @JsonProperty
  @JsonInclude(Include.NON_NULL)
  abstract public String getRelevancyModelName();

  @JsonProperty
  @JsonInclude(Include.NON_NULL)
  abstract public long getRelevancyModelVersion();

  /**
   * The array is written as a JSON array and left out entirely when the reference is null.
   */
  @JsonProperty
  @JsonInclude(Include.NON_NULL)
  abstract public String[] getRelevancyModelNames();

  @JsonProperty
  @JsonInclude(Include.NON_NULL)
  abstract public long getQueryTimestamp();

  @JsonProperty
  @JsonInclude(Include.NON_NULL)
  abstract public long getSignalTimestamp();

  @JsonProperty
  @JsonInclude(Include.NON_NULL)
  abstract public String getType();

  @JsonProperty
  @JsonInclude(Include.NON_NULL)
  abstract public double getWeight();

  /** Excluded from serialization. */
  @JsonIgnore
  abstract public boolean isValid();
}
