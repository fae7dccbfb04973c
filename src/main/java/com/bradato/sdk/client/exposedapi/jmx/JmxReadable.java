package com.bradato.sdk.client.exposedapi.jmx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Exposes a public getter as a readable JMX attribute.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JmxReadable {

  /**
   * @return the attribute's description
   */
  String desc() default "";
}
