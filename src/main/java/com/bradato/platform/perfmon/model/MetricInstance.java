package com.bradato.platform.perfmon.model;

import com.bradato.sdk.util.BaseTypesMap;
import com.bradato.util.serialization.UseDefaultConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Defines an instance of a particular metric.  Metric instances are metrics
 * with a particular dimension.
 */
public class MetricInstance implements Serializable, UseDefaultConverter, Comparable<MetricInstance>, Cloneable {

  /**
   * dimension keys starting with this prefix are hidden from the dimensions shown
   * to the user - see {@link #getUserVisibleDimensions()}
   */
  public static final String HIDDEN_PREFIX = ".";
  /**
   * Starts with the hidden prefix, so a constant's value is stored as a dimension yet never listed
   * among user-visible dimensions.
   */
  public static final String CONSTANT_VALUE_KEY = HIDDEN_PREFIX + "value";

  /** Serial Version ID */
  private static final long serialVersionUID = 201923882842923287L;

  private Metric metric;
  /**
   * Volatile so an id set in one thread is seen by readers in others; id plays no part in equals
   * or hashCode.
   */
  private volatile long id ;
  private BaseTypesMap<String, String> dimensions = new BaseTypesMap<>();


  /**
   * Constructor
   */
  public MetricInstance() {
  }

  public Metric getMetric() {
    return metric;
  }

  public void setMetric(Metric metric) {
    this.metric = metric;
  }


  /**
   * This method returns a list of dimensions that a user in the GUI should see.
   *
   * @return List<String>
   */
  public List<String> getUserVisibleDimensions() {
    // Throws NullPointerException if dimensions was set to null.
    Set<String> keys = dimensions.keySet();
    ArrayList<String> res = new ArrayList<String>(keys.size());
    for (String key : keys) {
      if (!key.startsWith(HIDDEN_PREFIX)) {
        res.add(key);
      }
    }
    return res;
  }

  /**
   * Returns the entire dimension map which includes the hidden GUI-specific ones and stuff about the instance.
   * @return BaseTypesMap<String, String>
   */
  public BaseTypesMap<String, String> getDimensions() {
    // Returns the live map, so changes by the caller alter this instance and its hash code.
    return dimensions;
  }

  public void setDimensions(BaseTypesMap<String, String> dimensions) {
    this.dimensions = dimensions;
  }

  public void putDimension(String name, String value) {
    this.dimensions.put(name, value);
  }

  public long getId() {
    return this.id;
  }

  public void setId(long id) {
    this.id = id;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Only dimensions and metric count, so two instances differing only in id are equal and hash
    // alike.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((dimensions == null) ? 0 : dimensions.hashCode());
    result = prime * result + ((metric == null) ? 0 : metric.hashCode());
    return result;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof MetricInstance))
      return false;
    MetricInstance other = (MetricInstance) obj;
    if (dimensions == null) {
      if (other.dimensions != null)
        return false;
    } else if (!dimensions.equals(other.dimensions))
      return false;
    if (metric == null) {
      if (other.metric != null)
        return false;
    } else if (!metric.equals(other.metric))
      return false;
    return true;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("MetricInstance [metric=");
    builder.append(this.metric);
    builder.append(", id=");
    builder.append(id);
    builder.append(", dimensions=");
    builder.append(dimensions);
    builder.append("]");
    return builder.toString();
  }

  /* (non-Javadoc)
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  @Override
  public int compareTo(MetricInstance mi) {
    // Two instances without a metric are told apart only by id.
    if (getMetric() == null) {
      if (mi.getMetric() == null) {
        return Long.compare(id, mi.getId());
      }else {
        return -1;
      }
    } else if (mi.getMetric() == null) {
      return 1;
    }

    if (getMetric().getName() == null) {
      if (mi.getMetric().getName() == null) {
        return Long.compare(id, mi.getId());
      }else {
        return -1;
      }
    } else if (mi.getMetric().getName() == null) {
      return 1;
    }

    int res = getMetric().getName().compareToIgnoreCase(mi.getMetric().getName());
    if (res == 0) {
      return Long.compare(id, mi.getId());
    } else {
      return res;
    }
  }

  /* (non-Javadoc)
   * @see java.lang.Object#clone()
   */
  @Override
  public MetricInstance clone() {
    MetricInstance mi = null;
    try {
      mi = (MetricInstance) super.clone();
      mi.metric = (metric == null) ? null : metric.clone();
      if (dimensions != null) {
        // Copies the map so the clone and original do not share one dimension map.
        mi.dimensions = new BaseTypesMap<String, String>(dimensions);
      }
    } catch (CloneNotSupportedException e) {
      // this can't happen since we're cloneable.
      throw new RuntimeException(e);
    }
    return mi;
  }


}
