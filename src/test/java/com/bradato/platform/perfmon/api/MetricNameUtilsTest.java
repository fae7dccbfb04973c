/*
 * Checks MetricNameUtils' factory methods for node and host CPU metric instances. It also checks
 * the inversion of per-metric data lists into maps keyed by dimension value, and the typed
 * metadata accessors of Metric. Dimension maps are compared through toString, so the expected
 * strings also fix the order in which dimensions iterate.
 */
package com.bradato.platform.perfmon.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.bradato.platform.perfmon.model.Metric;
import com.bradato.platform.perfmon.model.MetricData;
import com.bradato.platform.perfmon.model.MetricInstance;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MetricNameUtilsTest {

  @Test
  public void metricsAndTheirInstances() {
    final MetricInstance node = MetricNameUtils.getNodeCpuMetricInstance("ns", "h1", 17000);
    assertSame(MetricNameUtils.nodeCpuMetric, node.getMetric());
    // The node instance uses the shared nodeCpuMetric and carries three dimensions, listed as
    // hostname, nodeset, baseport.
    assertEquals("{hostname=h1, nodeset=ns, baseport=17000}", node.getDimensions().toString());
    assertEquals("NODE", node.getMetric().getMetadata("gui-group"));
    assertFalse(node.getMetric().isHostSpecific());

    final MetricInstance host = MetricNameUtils.getHostCpuMetricInstance("h1");
    assertEquals("{hostname=h1}", host.getDimensions().toString());
    assertEquals("HOST", host.getMetric().getMetadata("gui-group"));
    // The host CPU metric asks to be sampled every 60000 ms, once a minute.
    assertEquals(60000L, host.getMetric().getDesiredSampleInterval());

    // A dimension under CONSTANT_VALUE_KEY is left out of the user-visible list, leaving only
    // hostname.
    host.putDimension(MetricInstance.CONSTANT_VALUE_KEY, "1");
    assertEquals(Arrays.asList("hostname"), host.getUserVisibleDimensions());
  }

  @Test
  public void invertByDimensionGroupsByDimensionValueThenMetricId() {
    // Input key 1 holds a, c, d and key 2 holds b. Output groups by hostname and then by metric
    // id: h1 maps to 1→a and 2→b, h2 maps to 1→c, and d, which has no hostname, goes under "null",
    // making three groups.
    final Metric cpu = metric(1), mem = metric(2);
    final MetricData a = data(cpu, "h1"), b = data(mem, "h1"), c = data(cpu, "h2"), d = data(cpu, null);
    final Map<Long, List<MetricData>> in = new HashMap<>();
    in.put(1L, Arrays.asList(a, c, d));
    in.put(2L, Arrays.asList(b));

    final Map<String, Map<Long, MetricData>> out = MetricNameUtils.invertByDimension(in, "hostname");
    assertEquals(3, out.size());
    assertSame(a, out.get("h1").get(1L));
    assertSame(b, out.get("h1").get(2L));
    assertSame(c, out.get("h2").get(1L));
    assertSame(d, out.get("null").get(1L));
  }

  @Test
  public void monitoredThingMetadata() {
    final Metric m = new Metric();
    // With no entry the default comes back; once set, the stored value wins over the default.
    assertEquals(7, m.getMetadata("n", 7));
    m.addMetadata("n", 3).addMetadata("ratio", 0.5).addMetadata("on", true).addMetadata("s", (String) null);
    assertEquals(3, m.getMetadata("n", 7));
    assertEquals(0.5, m.getMetadata("ratio", 1.0), 0);
    assertEquals(true, m.getMetadata("on", false));
    // A null string value is not stored at all.
    assertFalse(m.containsMetadata("s"));

    // An exception is flattened into one message entry per cause level: err.message.0 for the
    // outer one and err.message.1 for its cause.
    m.addMetadata("err", new RuntimeException("outer", new IllegalStateException("inner")));
    assertEquals("outer", m.getMetadata("err.message.0"));
    assertEquals("inner", m.getMetadata("err.message.1"));
  }

  private static Metric metric(long id) {
    final Metric m = new Metric();
    m.setName("m" + id);
    m.setId(id);
    return m;
  }

  /**
   * A null hostname leaves the dimension unset, which is the case invertByDimension files under
   * "null".
   */
  private static MetricData data(Metric metric, String hostname) {
    final MetricInstance mi = new MetricInstance();
    mi.setMetric(metric);
    if (hostname != null) {
      mi.putDimension("hostname", hostname);
    }
    return new MetricData(mi);
  }
}
