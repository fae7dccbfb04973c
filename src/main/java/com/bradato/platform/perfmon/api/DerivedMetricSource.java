package com.bradato.platform.perfmon.api;

import com.bradato.platform.perfmon.model.Metric;
import com.bradato.platform.perfmon.model.MetricData;
import com.bradato.platform.perfmon.model.MetricInstance;

import java.util.Date;
import java.util.List;

/**
 * An implementation of this interface will be asked for its set of metric instances
 * as they are registered.
 *
 */
public interface DerivedMetricSource {
	/**
	 * Called to inform the derived metric that it should do any consistency checks
	 * on the params, dimensions, and options.
	 * 
	 * @throws IllegalArgumentException
	 */
	public void validate();
	
	/**
	 * Create the list of metric instances provided by this source
	 * @return the metric instances
	 */
	public List<MetricInstance> createMetricInstances();
	
	/**
	 * Get derived data for a metric instance created by this source
	 * @param start
	 * @param end
	 * @param desiredSampleInterval
	 * @param metricInstanceId
	 * @return the derived data
	 */
	public MetricData getDataByMetricInstance(final Date start, final Date end, final long desiredSampleInterval, long metricInstanceId);
	
	/**
	 * Return the last data value for this metric instance.
	 * @param metricInstanceId
	 * @return the data, or null if no data available
	 */
	public MetricData getLastDataByMetricInstance(long metricInstanceId);
	
	/**
	 * Provide access to the monitoring api, which can be used to fetch additional
	 * data sources if that will help to derive a new metric.
	 * 
	 * @param monitoringApi
	 */
	public void setMonitoringApi(MonitoringApi monitoringApi);
	
	/**
	 * Provide access to the metric template for this derived metric so that the 
	 * implementation of this derived metric can initialize itself properly
	 * @param metricTemplate
	 */
	public void setMetricTemplate(Metric metricTemplate);
}
