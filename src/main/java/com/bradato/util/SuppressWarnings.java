package com.bradato.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a FindBugs finding, named by its code, as reviewed. It has no effect at run time.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.TYPE, ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER })
public @interface SuppressWarnings {
  // The finding's code. Class retention keeps the annotation in class files for analysers but
  // hides it from reflection.
  String value();
}
