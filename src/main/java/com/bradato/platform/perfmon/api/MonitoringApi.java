package com.bradato.platform.perfmon.api;

import com.bradato.platform.perfmon.model.DerivedMetricDefinition;
import com.bradato.platform.perfmon.model.Metric;
import com.bradato.platform.perfmon.model.MetricData;
import com.bradato.platform.perfmon.model.MetricInstance;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * API for pulling information out of the performance monitoring system
 *
 */
public interface MonitoringApi {

	/**
	 * JMX domain shared with MetricRegistrar's object name.
	 */
	public static final String PERFMON_JMX_DOMAIN = "AiePerfMon";
	public static final String CLIENT_API_OBJECT_NAME = PERFMON_JMX_DOMAIN + ":name=ClientApi";
	/**
	 * Name of the system property that holds the multiplier. Its value is read and applied
	 * elsewhere.
	 */
	public static final String MAXSAMPLEGAP_MULTIPLIER_PROPERTY = "perfmon.maxsamplegap.multiplier";

	/**
	 * @return List of available metrics.
	 */
	public List<Metric> listMetrics();

	/**
	 * @return List of available metric instances.
	 */
	public List<MetricInstance> listMetricInstances();

	/**
	 * Get a particular metric object
	 * @param id  id of the metric to load
	 * @return the metric, or null if not found
	 */
	public Metric getMetric(long id);

	/**
	 * Get a metric by name
	 * @param name the name of the metric to find
	 * @return the metric
	 */
	public Metric getMetricByName(String name);

	/**
	 * Get the derived metrics and their definitions.
	 * @return the map of derived metric definitions
	 */
	public Map<Long,DerivedMetricDefinition> getDerivedMetricDefinitions();

	/**
	 * Get a particular metric instance object
	 * @param id
	 * @return the metric instance, or null if not found
	 */
	public MetricInstance getMetricInstance(long id);

	/**
	 * Get a list of metric instances for a particular metric.
	 * @param name
	 * @return a list of metric instances, or an empty list if none
	 */
	public List<MetricInstance> getMetricInstanceByName(String name);

	/**
	 * @param startDate start date. Inclusive.
	 * @param endDate end date. Inclusive.
	 * @param sampleInterval time specified in millis for granularity of sample data. For instance,
	 *          if this is one hour, then the returned raw data information/data-points will be
	 *          summarized in 1-hour intervals.
	 * @param metricInstanceIds Metric instance ID's for which to return data.
	 * @return Metric data for a collection of metric instances. Will never return null, but
	 *         the Map might be empty or have less entries than requested.
	 */
	public Map<Long,MetricData> getDataByMetricInstance(Date startDate, Date endDate, long sampleInterval, long... metricInstanceIds);

	/**
	 * @param startDate start date. Inclusive.
	 * @param endDate end date. Inclusive.
	 * @param sampleInterval time specified in millis for granularity of sample data. For instance,
	 *          if this is one hour, then the returned raw data information/data-points will be
	 *          summarized in 1-hour intervals.
 	 * @param summaryType the type of summary calculates to use to create the data for each
 	 * 			bucket requested. See {@link SummaryType}
	 * @param metricInstanceIds metric instance ID's for which to return data
	 * @return Metric data for a collection of metric instances. Will never return null, but
	 * 		   the Map might be empty or have less entries than requested.
	 */
	public Map<Long,MetricData> getDataByMetricInstance(Date startDate, Date endDate, long sampleInterval,
			SummaryType summaryType, long... metricInstanceIds);

	/**
	 * Returns the most recent value for each metric instance of a specified metric.
	 * @param metricIds metric IDs for which to return data
	 * @return Data values for each metric instance.
	 */
	public Map<Long, List<MetricData>> getLastDataByMetric(long... metricIds);

	/**
	 * Returns the most recent value for the specified metric instance(s) 
	 * @param metricInstanceIds metric instance ID's for which to return data
	 * @return Data values for each metric instance
	 */
	public Map<Long, MetricData> getLastDataByMetricInstance(long... metricInstanceIds);

	/**
	 * Returns the range of dates for which we have metric data.
	 * @return The date range.
	 */
	public Date[] getDataDateRange();
}
