package com.bradato.util.serialization.json;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/** All feature definitions need a type, stored as the minimal class name in the "class" property. */
@JsonTypeInfo(
  use = JsonTypeInfo.Id.MINIMAL_CLASS,
  include = JsonTypeInfo.As.PROPERTY,
  property = "class"
)
public interface RelevancyFeatureDefMixIn {

}
