/*
 * Exercises ReflectionUtils against small nested fixture types: getter and setter lookup by name
 * and parameter type, instantiation from a class object or a class name, invocation by method
 * name, and annotation search. Bean extends Base, and Base implements the annotated Marked
 * interface. The annotation test therefore needs the lookup to walk from a class to its superclass
 * and on to that superclass's interfaces. Failures are checked by the error code on the thrown
 * BradatoException, not by message text.
 */
package com.bradato.platform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.PlatformError;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.junit.Test;

public class ReflectionUtilsTest {

  /**
   * RUNTIME retention is needed for the annotation to be visible to reflection at all; with a
   * shorter retention the annotation lookups below would find nothing.
   */
  @Retention(RetentionPolicy.RUNTIME)
  public @interface Marker {
    String value();
  }

  @Marker("iface")
  public interface Marked {
  }

  public static class Base implements Marked {
  }

  public static class Bean extends Base {
    private String name;

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void reset() {
      name = null;
    }
  }

  /**
   * NoDefault has only a one-argument constructor, so instantiating it without arguments cannot
   * succeed.
   */
  public static class NoDefault {
    public NoDefault(String s) {
    }
  }

  @Test
  public void gettersAndSetters() throws Exception {
    assertNotNull(ReflectionUtils.getGetter(Bean.class, "getName"));
    // The getter lookup gives null, not an exception, both for a void method and for a method that
    // does not exist.
    assertNull(ReflectionUtils.getGetter(Bean.class, "reset"));
    assertNull(ReflectionUtils.getGetter(Bean.class, "getMissing"));
    assertNotNull(ReflectionUtils.getSetter(Bean.class, "setName", String.class));
    // Setter lookup matches the exact parameter type: Object is a supertype of String, yet it
    // finds nothing.
    assertNull(ReflectionUtils.getSetter(Bean.class, "setName", Object.class));

    final Bean bean = (Bean) ReflectionUtils.newInstance(Bean.class.getName());
    ReflectionUtils.invoke(bean, "setName", "x");
    assertEquals("x", ReflectionUtils.invoke(bean, "getName"));
  }

  @Test
  public void instantiationFailuresCarryTheirCodes() {
    try {
      ReflectionUtils.newInstance(NoDefault.class);
      fail();
    } catch (BradatoException e) {
      assertSame(PlatformError.INSTANTIATION_FAILED, e.getErrorCode());
    }
    try {
      // String is not a Number, so asking for it with Number as the required type is refused.
      ReflectionUtils.forName(String.class.getName(), Number.class);
      fail();
    } catch (BradatoException e) {
      assertSame(PlatformError.CLASS_NOT_ACCEPTED, e.getErrorCode());
    }
  }

  @Test
  public void annotationsAreFoundThroughSuperclassInterfaces() {
    assertEquals("iface", ReflectionUtils.getAnnotation(Bean.class, Marker.class).value());
    assertTrue(ReflectionUtils.isAnnotationPresent(Bean.class, Marker.class));
    assertFalse(ReflectionUtils.isAnnotationPresent(NoDefault.class, Marker.class));
  }
}
