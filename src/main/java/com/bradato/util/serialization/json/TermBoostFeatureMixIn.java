/*
 * Jackson mix-in that exposes the sourceFields set through its setter and omits it from output
 * when null.
 */
package com.bradato.util.serialization.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Set;

public interface TermBoostFeatureMixIn {

  /** Expose the property, and omit it when null. */
  @JsonProperty
  @JsonInclude(Include.NON_NULL)
  public abstract void setSourceFields(Set<String> sourceFields);
}
