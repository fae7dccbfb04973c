package com.bradato.sdk.server.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the getter of a configurable property, with the name and description a configuration form
 * shows for it.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ConfigurationOption {

  /**
   * @return the name shown for the option
   */
  String displayName();

  /**
   * @return the description shown for the option
   */
  String description();

  /**
   * @return the class name of the form entry that edits the option; empty for the default entry
   *         of the property's type
   */
  String formEntryClass() default "";
}
