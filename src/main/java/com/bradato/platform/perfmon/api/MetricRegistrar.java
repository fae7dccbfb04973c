package com.bradato.platform.perfmon.api;

import com.bradato.platform.perfmon.model.DerivedMetricDefinition;
import com.bradato.platform.perfmon.model.Metric;
import com.bradato.platform.perfmon.model.MetricInstance;
import com.bradato.util.RemoteEndpoint;

import java.util.List;

/**
 * A local API for registering a node's locally-sourced metrics and metric instances
 * with the Metric Registry
 *
 */
public interface MetricRegistrar {
	
	/**
	 * The JMX object name is built from the domain in MonitoringApi, so renaming that domain moves
	 * this name too.
	 */
	public static final String REGISTAR_API_OBJECT_NAME = MonitoringApi.PERFMON_JMX_DOMAIN + ":name=MetricRegistrar";
	/**
	 * Register a list of metrics.
	 * 
	 * @param metrics
	 * @return the ids assigned to the metrics
	 */
	public List<Long> registerMetrics(List<Metric> metrics);
	
	
	/**
	 * Return the id assigned to each derived metric
	 * @param definitions
	 * @return a list of id arrays, one per definition
	 */
	public List<long[]> registerDerivedMetrics(List<DerivedMetricDefinition> definitions);


	/**
	 * Register metric instances that were created by a node
	 * 
	 * @param coordinatorInfo
	 * @param metricInstances
	 * @return the list of ids for each entry
	 */
	public List<Long> registerMetricInstances(final RemoteEndpoint coordinatorInfo, final List<MetricInstance> metricInstances);
		
}
