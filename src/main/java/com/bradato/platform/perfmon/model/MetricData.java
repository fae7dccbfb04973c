package com.bradato.platform.perfmon.model;

import com.bradato.util.serialization.UseDefaultConverter;

import java.io.Serializable;

/**
 * The data returned for one metric instance by the monitoring API.
 */
public class MetricData implements Serializable, UseDefaultConverter {

  /**
   * Changing this makes earlier serialized forms unreadable.
   */
  private static final long serialVersionUID = 4630128861652270315L;

  private MetricInstance metricInstance;

  /**
   * The no-argument constructor and setter let the object be built field by field.
   */
  public MetricData() {
  }

  public MetricData(MetricInstance metricInstance) {
    this.metricInstance = metricInstance;
  }

  /**
   * @return the metric instance this data belongs to
   */
  public MetricInstance getMetricInstance() {
    return metricInstance;
  }

  public void setMetricInstance(MetricInstance metricInstance) {
    this.metricInstance = metricInstance;
  }
}
