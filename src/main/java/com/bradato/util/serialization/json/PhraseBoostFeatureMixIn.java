package com.bradato.util.serialization.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

public interface PhraseBoostFeatureMixIn {

  /** Exclude. */
  @JsonIgnore
  public boolean isExactMatch();

  /** Omit when zero. */
  @JsonInclude(Include.NON_DEFAULT)
  public int getDistance();

  /** Expose the property, and omit it when null. */
  @JsonProperty
  @JsonInclude(Include.NON_NULL)
  public abstract void setSourceFields(Set<String> sourceFields);
}
