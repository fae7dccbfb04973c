package com.bradato.platform.perfmon.model;

import com.bradato.util.serialization.UseDefaultConverter;

import java.io.Serializable;
import java.util.Map;

/**
 * Provides the minimal information needed to create a new derived metric. The details
 * of the content required to supply any particular derived metric depend on the
 * implementation of the plugin provided in the className parameter.
 *
 */
public class DerivedMetricDefinition implements Serializable, UseDefaultConverter {

	private static final long serialVersionUID = -6952249479915094991L;
	
	private final String className;
	private final Metric template;
	private final Map<String,String> params;
	private final Map<String,String> dimensions;

	/**
	 * The minimal constructor sets everything but the name to "don't care"
	 * @param name
	 * @param className
	 * @param params
	 */
	public DerivedMetricDefinition(String name, String className, Map<String,String> params) {
		// The name-only constructors build a fresh template whose type, units and subsystem are
		// null and whose sample interval is 0.
		this(name, className, params, null);
	}

	public DerivedMetricDefinition(String name, String className, Map<String,String> params, Map<String,String> dimensions) {
		this.template = new Metric();
		this.template.setName(name);
		this.template.setType(null);
		this.template.setUnits(null);
		this.template.setSubsystem(null);
		this.template.setDesiredSampleInterval(0l);
		this.className = className;
		this.params = params;
		this.dimensions = dimensions;
	}

	/**
	 * The given Metric is kept by reference, not copied, so later changes to it show through
	 * getMetricTemplate.
	 */
	public DerivedMetricDefinition(Metric m, String className, Map<String,String> params, Map<String,String> dimensions) {
		this.template = m;
		this.className = className;
		this.params = params;
		this.dimensions = dimensions;
	}

	public String getClassName() {
		return className;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public Map<String, String> getDimensions() {
		return dimensions;
	}

	public Metric getMetricTemplate() {
		return template;
	}

	/**
	 * The template, including its name, is left out. There is no separator between params and
	 * dimensions.
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("DerivedMetricDefinition [");
		if (className != null) {
			builder.append("className=");
			builder.append(className);
			builder.append(", ");
		}
		if (params != null) {
			builder.append("params=");
			builder.append(params);
		}
		if (dimensions != null) {
			builder.append("dimensions=");
			builder.append(dimensions);
		}
		builder.append("]");
		return builder.toString();
	}
	
}
