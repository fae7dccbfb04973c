/*
 * Defines shared Metric templates for host- and node-level resource readings, plus factory methods
 * that wrap each template in a new MetricInstance whose dimensions identify the host or node. Each
 * template is a static anonymous Metric subclass whose initializer block sets its name, units,
 * interval, type, subsystem and GUI group once, when the class loads. Each getter builds a new
 * instance and passes the matching template to setMetric. invertByDimension regroups data that is
 * keyed by metric id into maps keyed first by one dimension value and then by metric id.
 */
package com.bradato.platform.perfmon.api;

import com.bradato.platform.perfmon.model.Metric;
import com.bradato.platform.perfmon.model.MetricData;
import com.bradato.platform.perfmon.model.MetricGuiHelper;
import com.bradato.platform.perfmon.model.MetricInstance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Some helper methods and static objects for working with metrics and dimensions. 
 * 
 *
 */
public class MetricNameUtils {
	public static final String DPS = "dps";
	public static final String QPS = "qps";

	/**
	 * Shared static template: every instance built by the getter below points at this one object,
	 * so changing it changes every host CPU instance. The double-brace block makes it an anonymous
	 * subclass of Metric. The sample interval is one minute.
	 */
	public static final Metric hostCpuMetric = new Metric() {
		{
			setName("hostCpu");
			setSubsystem("Hardware");
			setDesiredSampleInterval(Metric.SAMPLE_INTERVAL_1_MINUTE);
			setType(Metric.Type.COUNT);
			setUnits("Percent");
			setHostSpecific(true);
			setDescription("Percent of total CPU used on the host machine");
			addMetadata("gui-group", MetricGuiHelper.GuiGroup.HOST.name()); //show this on the Host page
		}	
	};

	/**
	 * The instance carries only the hostname dimension, matching the host-specific template; a new
	 * MetricInstance is made on each call.
	 */
	public static final MetricInstance getHostCpuMetricInstance(final String hostname) {
		final MetricInstance mi = new MetricInstance();
		mi.setMetric(hostCpuMetric);
		mi.putDimension(MetricGuiHelper.InstanceDimension.hostname.name(), hostname);
		return mi;
	}

	/**
	 * Per-node CPU is sampled every 30 s. It is not host specific, so a
	 * node is identified by nodeset, hostname and baseport together.
	 */
	public static final Metric nodeCpuMetric = new Metric() {
		{
			// The name comes from the name() of a MetricGuiHelper.MetricName constant, so renaming
			// that constant changes the metric name; hostCpu above uses a string literal instead.
			setName(MetricGuiHelper.MetricName.nodeCpu.name());
			setDesiredSampleInterval(Metric.SAMPLE_INTERVAL_30_SECONDS);
			setType(Metric.Type.COUNT);
			setUnits("Percent");
			setSubsystem("Hardware");
			setHostSpecific(false);
			setDescription("Percent of total machine CPU used by this node");
			addMetadata("gui-group", MetricGuiHelper.GuiGroup.NODE.name());
		}	
	};

	public static final MetricInstance getNodeCpuMetricInstance(final String nodeset, final String hostname, final int baseport) {		
		final MetricInstance mi = new MetricInstance();
		mi.setMetric(nodeCpuMetric);
		mi.putDimension(MetricGuiHelper.InstanceDimension.hostname.name(), hostname);
		mi.putDimension(MetricGuiHelper.InstanceDimension.nodeset.name(), nodeset);
		// baseport is stored as its decimal string, so 8080 becomes "8080", because dimension
		// values are strings.
		mi.putDimension(MetricGuiHelper.InstanceDimension.baseport.name(), String.valueOf(baseport));
		return mi;
	}


	public static final Metric memoryPctMetric = new Metric() {
		{
			setName(MetricGuiHelper.MetricName.memoryPct.name());
			setDesiredSampleInterval(Metric.SAMPLE_INTERVAL_1_MINUTE);
			setType(Metric.Type.COUNT);
			setUnits("Percent");
			setSubsystem("Hardware");
			setHostSpecific(true);
			setDescription("Percent of JVM memory used by this node");
			addMetadata("gui-group", MetricGuiHelper.GuiGroup.HOST.name());
		}
	};

	/**
	 * Uses the same three dimensions as the node CPU instance, so instances of different metrics
	 * for one node share identical dimension values.
	 */
	public static final MetricInstance getMemoryPctMetricInstance(final String nodeset, final String hostname, final int baseport) {
		final MetricInstance mi = new MetricInstance();
		mi.setMetric(memoryPctMetric);
		mi.putDimension(MetricGuiHelper.InstanceDimension.hostname.name(), hostname);
		mi.putDimension(MetricGuiHelper.InstanceDimension.nodeset.name(), nodeset);
		mi.putDimension(MetricGuiHelper.InstanceDimension.baseport.name(), String.valueOf(baseport));
		return mi;
	}


	public static final Metric timeSpentInGcMetric = new Metric() {
		{
			setName(MetricGuiHelper.MetricName.timeSpentInGc.name());
			setDesiredSampleInterval(Metric.SAMPLE_INTERVAL_1_MINUTE);
			setType(Metric.Type.COUNT);
			setUnits("Milliseconds");
			setSubsystem("GarbageCollection");
			setDescription("The number of milliseconds since system start spent in garbage collection");
			addMetadata("gui-group", MetricGuiHelper.GuiGroup.NODE.name());
		}	
	};

	/**
	 * Dimensions are put in a different order than in the node CPU getter, but the keys and values
	 * are the same three.
	 */
	public static final MetricInstance getTimeSpentInGcMetricInstance(final String nodeset, final String hostname, final int baseport) {
		final MetricInstance mi = new MetricInstance();
		mi.setMetric(timeSpentInGcMetric);
		mi.putDimension(MetricGuiHelper.InstanceDimension.nodeset.name(), nodeset);
		mi.putDimension(MetricGuiHelper.InstanceDimension.hostname.name(), hostname);
		mi.putDimension(MetricGuiHelper.InstanceDimension.baseport.name(), String.valueOf(baseport));
		return mi;
	}


	public static final Metric uptimeMetric = new Metric() {
		{
			setName(MetricGuiHelper.MetricName.uptime.name());
			setDesiredSampleInterval(Metric.SAMPLE_INTERVAL_30_SECONDS);
			setType(Metric.Type.LASTVALUE);
			setUnits("Milliseconds");
			setSubsystem("Process");
			setDescription("The number of milliseconds that the node has been running");
			addMetadata("gui-group", MetricGuiHelper.GuiGroup.NODE.name());
		}	
	};

	public static final MetricInstance getUptimeMetricInstance(final String nodeset, final String hostname, final int baseport) {		
		final MetricInstance mi = new MetricInstance();
		mi.setMetric(uptimeMetric);
		mi.putDimension(MetricGuiHelper.InstanceDimension.nodeset.name(), nodeset);
		mi.putDimension(MetricGuiHelper.InstanceDimension.hostname.name(), hostname);
		mi.putDimension(MetricGuiHelper.InstanceDimension.baseport.name(), String.valueOf(baseport));
		return mi;
	}

	/**
	 * Map<dimension, Map<metricId, data>> inverts the outer dimension of the input from metric id to 
	 * dimension
	 * @param data
	 * @param dimKey
	 * @return a map of maps [dimension][metric-id][metric-data]
	 */
	public static Map<String, Map<Long,MetricData>> invertByDimension(Map<Long, List<MetricData>> data, final String dimKey) {
		// For example, input {7:[a with hostname=h1, b with hostname=h2]} and dimKey "hostname"
		// gives {"h1":{7:a}, "h2":{7:b}} when both belong to metric 7.
		Map<String, Map<Long,MetricData>> res = new HashMap<>();
		for (Map.Entry<Long, List<MetricData>> entry:data.entrySet()) {
			for (MetricData mdata:entry.getValue()) {
				String dim = mdata.getMetricInstance().getDimensions().get(dimKey);
				// Data whose instance lacks dimKey is filed under the literal string "null", not a
				// null map key, so all such entries land in one group.
				if (dim == null) {
					dim = "null";
				}
				// The inner map for a dimension value is created on first sight and reused for
				// every later entry with that value.
				Map<Long, MetricData> dimmap = res.get(dim);
				if (dimmap == null) {
					dimmap = new HashMap<>();
					res.put(dim, dimmap);
				}
				// The inner key is the id of the data's own metric, not the outer input key. If
				// two entries share a dimension value and a metric id, the one visited last
				// replaces the earlier one, and visiting order follows the input map's iteration
				// order.
				dimmap.put(mdata.getMetricInstance().getMetric().getId(), mdata);
			}
		}
		return res;
	}
}
