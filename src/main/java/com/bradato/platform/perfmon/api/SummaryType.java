package com.bradato.platform.perfmon.api;

/**
 * Derived metrics need a way to understand how to summarize the data in a 
 * collection of buckets into a single bucket, using one of two types of aggregation.
 */
public enum SummaryType {
	/**
	 * Representative summaries represent the data contained in the buckets.
	 */
	Representative, 
	/**
	 * Summarizing with the Maximum means that the bucket is filled with the maximum
	 * value contained in all of the buckets.
	 */
	Maximum
}
