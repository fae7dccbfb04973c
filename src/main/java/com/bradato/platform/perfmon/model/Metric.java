/*
 * Metric describes one kind of monitored measurement: its name, aggregation type, unit label,
 * desired sampling period in milliseconds, and two flags, exposed to JAXB through its
 * getter/setter properties. Static constants name the unit labels and the standard sample periods.
 * A static map translates long unit labels to short display abbreviations. equals and hashCode
 * both start from the superclass result and then use the same six fields, so they stay consistent
 * with each other.
 */
package com.bradato.platform.perfmon.model;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a type of metric in Bradato Platform.  Metrics have multidimensional types based
 * on the values of certain defined attributes (e.g. host, timestamp, etc.) These different dimensioned
 * values are represented as MetricInstance classes.
 */
@XmlType
@XmlAccessorType(value = XmlAccessType.PROPERTY)
@XmlRootElement
public class Metric extends AbstractMonitoredThing {

  private static final long serialVersionUID = -7569955543975695397L;


  /**
   * Each constant's int code equals its ordinal, and fromInt reverses getVal, so
   * fromInt(t.getVal()) returns t for every constant. For example, fromInt(4) gives LASTVALUE,
   * while -1, 6 or any other code throws IllegalArgumentException. The -1 initializer on val is
   * always replaced by the constructor argument.
   */
  public static enum Type {
    COUNT(0),
    TREND(1),
    STATUS(2),
    CONSTANT(3),
    LASTVALUE(4),
    COMBINEDTREND(5);

    private int val = -1;

    Type(int value) {
      this.val = value;
    }

    public static Type fromInt(int i) {
      if(i == 0) {
        return COUNT;
      } else if(i == 1) {
        return TREND;
      } else if(i == 2) {
        return STATUS;
      } else if(i == 3) {
        return CONSTANT;
      } else if(i == 4) {
        return LASTVALUE;
      } else if(i == 5) {
        return COMBINEDTREND;
      } else {
        throw new IllegalArgumentException("Invalid Type Value");
      }
    }

    public int getVal() {
      return val;
    }
  }


  /**
   * Filled once by the static initializer below, keyed by the long unit labels. Labels that are
   * never put, such as UNIT_KB_PER_SECOND, UNIT_BYTES_PER_SECOND, UNIT_CONNECTORS_PER_SECOND,
   * UNIT_OTHER and PER_SECOND, have no entry, so looking them up returns null.
   */
  public final static Map<String, String> UNITS_TRANSLATION_MAP = new HashMap<String, String>();

  public static final String UNIT_OTHER = "other";
  public static final String PER_SECOND = "Per Second";

  public static final String UNIT_DAYS = "Days";
  public static final String UNIT_HOURS = "Hours";
  public static final String UNIT_MICROSECONDS = "Microseconds";
  public static final String UNIT_MILLISECONDS = "Milliseconds";
  public static final String UNIT_MINUTES = "Minutes";
  public static final String UNIT_NANOSECONDS = "Nanoseconds";
  public static final String UNIT_SECONDS = "Seconds";
  public static final String UNIT_COUNT = "Count";
  public static final String UNIT_PERCENT = "Percent";
  public static final String UNIT_DOCUMENTS_PER_SECOND = "Documents Per Second";
  public static final String UNIT_QUERIES_PER_SECOND = "Queries Per Second";
  public static final String UNIT_GB_PER_SECOND = "Gigabytes Per Second";
  public static final String UNIT_MB_PER_SECOND = "Megabytes Per Second";
  public static final String UNIT_KB_PER_SECOND = "Kilobytes Per Second";
  public static final String UNIT_BYTES_PER_SECOND = "Bytes Per Second";
  public static final String UNIT_DOCUMENTS = "Documents";
  public static final String UNIT_QUERIES = "Queries";
  public static final String UNIT_GB = "Gigabytes";
  public static final String UNIT_MB = "Megabytes";
  public static final String UNIT_KB = "Kilobytes";
  public static final String UNIT_MESSAGES = "Messages";
  public static final String UNIT_MESSAGES_PER_SECOND = "Messages Per Second";
  public static final String UNIT_RW_PER_SECOND = "Read Writes Per Second";

  public static final String UNIT_CONNECTORS_PER_SECOND = "Connectors Per Second";



  public static final String SUBSYSTEM_UPDATE_METRIC = "Metrics Update Needed";

  /**
   * Sample intervals are in milliseconds: 1000 is one second, and 300000 is 5 × 60 × 1000, or five
   * minutes.
   */
  public static final long SAMPLE_INTERVAL_1_SECOND = 1000;
  public static final long SAMPLE_INTERVAL_5_SECONDS = 5000;
  public static final long SAMPLE_INTERVAL_10_SECONDS = 10000;
  public static final long SAMPLE_INTERVAL_30_SECONDS = 30000;
  public static final long SAMPLE_INTERVAL_1_MINUTE = 60000;
  public static final long SAMPLE_INTERVAL_5_MINUTES = 300000;


  static {
    UNITS_TRANSLATION_MAP.put(UNIT_DAYS, "days");
    UNITS_TRANSLATION_MAP.put(UNIT_HOURS, "h");
    UNITS_TRANSLATION_MAP.put(UNIT_MICROSECONDS, "usec");
    UNITS_TRANSLATION_MAP.put(UNIT_MILLISECONDS, "ms");

    UNITS_TRANSLATION_MAP.put(UNIT_NANOSECONDS, "nsec");
    UNITS_TRANSLATION_MAP.put(UNIT_SECONDS, "sec");
    UNITS_TRANSLATION_MAP.put(UNIT_COUNT, "#");
    UNITS_TRANSLATION_MAP.put(UNIT_RW_PER_SECOND, "RW/s");
    UNITS_TRANSLATION_MAP.put(UNIT_PERCENT, "%");

    UNITS_TRANSLATION_MAP.put(UNIT_DOCUMENTS_PER_SECOND, "DPS");
    UNITS_TRANSLATION_MAP.put(UNIT_QUERIES_PER_SECOND, "QPS");
    UNITS_TRANSLATION_MAP.put(UNIT_GB_PER_SECOND, "GB/s");
    UNITS_TRANSLATION_MAP.put(UNIT_MB_PER_SECOND, "MB/s");

    UNITS_TRANSLATION_MAP.put(UNIT_DOCUMENTS, "docs");
    UNITS_TRANSLATION_MAP.put(UNIT_QUERIES, "queries");
    UNITS_TRANSLATION_MAP.put(UNIT_GB, "GB");
    UNITS_TRANSLATION_MAP.put(UNIT_MB, "MB");
    UNITS_TRANSLATION_MAP.put(UNIT_KB, "KB");

    UNITS_TRANSLATION_MAP.put(UNIT_MESSAGES, "msgs");
    UNITS_TRANSLATION_MAP.put(UNIT_MESSAGES_PER_SECOND, "msg/s");

	// This key is not a unit label, yet it shares the map, so looking up SUBSYSTEM_UPDATE_METRIC
	// yields the abbreviation "#reqUpds".
	UNITS_TRANSLATION_MAP.put(SUBSYSTEM_UPDATE_METRIC, "#reqUpds");
  }


  private String name = null;
  /**
   * A new Metric samples every 60000 ms and has type COUNT. Its name and units stay null until
   * they are set.
   */
  private long desiredSampleInterval = SAMPLE_INTERVAL_1_MINUTE;
  private Type type = Type.COUNT;
  private String units;
  private boolean hostSpecific=false;
  private boolean isDerived=false;

  public long getDesiredSampleInterval() {
    return desiredSampleInterval;
  }

  public void setDesiredSampleInterval(long desiredSampleInterval) {
    this.desiredSampleInterval = desiredSampleInterval;
  }

  /**
   * The XML default of COUNT matches the field's initial value, so an element left out of the XML
   * and a freshly built object agree.
   */
  @XmlElement(defaultValue = "COUNT")
  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  public String getUnits() {
    return units;
  }

  public void setUnits(String units) {
    this.units = units;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Returns only the name, so an unnamed metric prints as null. MetricInstance.toString relies on
   * this when it appends the metric.
   */
  @Override
  public String toString() {
    return this.name;
  }

  public boolean isHostSpecific() {
    return hostSpecific;
  }

  public void setHostSpecific(boolean hostSpecific) {
    this.hostSpecific = hostSpecific;
  }

  public boolean isDerived() {
    return isDerived;
  }

  public void setDerived(boolean isDerived) {
    this.isDerived = isDerived;
  }

  /**
   * The long interval is folded into an int by XORing its high and low 32 bits. Booleans
   * contribute 1231 or 1237, as Boolean.hashCode does, and a null name, type or units contributes
   * 0.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result
        + (int) (desiredSampleInterval ^ (desiredSampleInterval >>> 32));
    result = prime * result + (hostSpecific ? 1231 : 1237);
    result = prime * result + (isDerived ? 1231 : 1237);
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    result = prime * result + ((type == null) ? 0 : type.hashCode());
    result = prime * result + ((units == null) ? 0 : units.hashCode());
    return result;
  }

  /**
   * super.equals is checked before the instanceof test, so the superclass decides first. type is
   * compared with != because enum constants are singletons, and name and units are null-safe, so
   * two nulls count as equal.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!super.equals(obj)) {
      return false;
    }
    if (!(obj instanceof Metric)) {
      return false;
    }
    Metric other = (Metric) obj;
    if (desiredSampleInterval != other.desiredSampleInterval) {
      return false;
    }
    if (hostSpecific != other.hostSpecific) {
      return false;
    }
    if (isDerived != other.isDerived) {
      return false;
    }
    if (name == null) {
      if (other.name != null) {
        return false;
      }
    } else if (!name.equals(other.name)) {
      return false;
    }
    if (type != other.type) {
      return false;
    }
    if (units == null) {
      if (other.units != null) {
        return false;
      }
    } else if (!units.equals(other.units)) {
      return false;
    }
    return true;
  }

  /**
   * The covariant return type lets callers such as MetricInstance.clone get a Metric without
   * casting. The result depends entirely on AbstractMonitoredThing.clone.
   */
  @Override
  public Metric clone() {
    return (Metric)super.clone();
  }



}
