/*
 * Registers a @JmxManageable class in the platform MBean server through JMXUtils and checks the
 * JMX metadata built from its annotations. The @JmxReadable getter and @JmxWritable setter merge
 * into one readable and writable attribute named Level, and the @JmxInvokable method becomes an
 * operation. The bean is then driven over JMX and unregistered in a finally block, so the name is
 * free again.
 */
package com.bradato.client.exposedapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradato.sdk.client.exposedapi.jmx.JmxInvokable;
import com.bradato.sdk.client.exposedapi.jmx.JmxManageable;
import com.bradato.sdk.client.exposedapi.jmx.JmxReadable;
import com.bradato.sdk.client.exposedapi.jmx.JmxWritable;

import javax.management.Attribute;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

public class BradatoMBeanTest {

  @JmxManageable
  public static class Gauge {
    /**
     * Starts at 3, but setAttribute replaces it with 5 before add runs.
     */
    private int level = 3;

    @JmxReadable(desc = "the level")
    public int getLevel() {
      return level;
    }

    @JmxWritable
    public void setLevel(int level) {
      this.level = level;
    }

    @JmxInvokable
    public int add(int delta) {
      // Stores the sum and returns it, so add(2) on level 5 gives 7, both as the result and in the
      // attribute.
      return level += delta;
    }
  }

  @Test
  public void annotatedMembersShowUpInThePlatformMBeanServer() throws Exception {
    ObjectName name = JMXUtils.newObjectName("type=test,name=gauge");
    JMXUtils.registerMBean(new Gauge(), name);
    try {
      MBeanServer server = JMXUtils.getMBeanServer();
      MBeanInfo info = server.getMBeanInfo(name);
      // Index 0 works because the bean has exactly one attribute and one operation.
      MBeanAttributeInfo level = info.getAttributes()[0];
      assertEquals("Level", level.getName());
      assertEquals("the level", level.getDescription());
      assertTrue(level.isReadable() && level.isWritable());
      assertEquals("add", info.getOperations()[0].getName());

      server.setAttribute(name, new Attribute("Level", 5));
      // The signature names the primitive int to match add(int), while the argument is passed
      // boxed.
      assertEquals(7, server.invoke(name, "add", new Object[] {2}, new String[] {"int"}));
      assertEquals(7, server.getAttribute(name, "Level"));
    } finally {
      JMXUtils.unregister(name);
    }
  }
}
