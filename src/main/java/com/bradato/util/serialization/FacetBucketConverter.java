/*
 * Converts facet result buckets to and from XStream's hierarchical XML. Marshal writes a count
 * attribute plus attributes and child nodes that depend on the bucket's subtype. Unmarshal infers
 * the subtype from which children and attributes are present. Term, range and query values go
 * through the static convertValue pair, which FacetRangeConverter also calls, so both share one
 * value encoding that limits value classes to a fixed set.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.geo.Point;
import com.bradato.sdk.search.facet.FacetBucket;
import com.bradato.sdk.search.facet.FacetRange;
import com.bradato.sdk.search.facet.QueryFacetBucket;
import com.bradato.sdk.search.facet.RangeFacetBucket;
import com.bradato.sdk.search.facet.SchemaFieldBucket;
import com.bradato.sdk.search.facet.TermFacetBucket;
import com.bradato.sdk.search.query.Query;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Date;

/**
 * Converter for {@link FacetBucket}.
 */
public class FacetBucketConverter extends AbstractConverter {

	@SuppressWarnings("unchecked")
	public boolean canConvert(Class type) {
		return FacetBucket.class.isAssignableFrom(type);
	}

	public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
		FacetBucket bucket = (FacetBucket)source;
		// Attributes must be added before any child node is started, as XStream writers require,
		// so count and ordinal come ahead of the label, min, max and filter children.
		writer.addAttribute("count", Long.toString(bucket.getCount()));
		if (bucket instanceof TermFacetBucket) {
			TermFacetBucket termBucket = (TermFacetBucket) bucket;
			writer.startNode("value");
			convertValue(termBucket.getSortValue(), writer, context, mapper);
			writer.endNode();
		} else if (bucket instanceof RangeFacetBucket) {
			RangeFacetBucket rangeBucket = (RangeFacetBucket) bucket;
			writer.addAttribute("ordinal", Integer.toString(rangeBucket.getOrdinal()));

			if (rangeBucket.getLabel() != null) {
				writer.startNode("label");
				writer.setValue(rangeBucket.getLabel());
				writer.endNode();
			}

			writer.startNode("min");
			convertValue(rangeBucket.getMinValue(), writer, context, mapper);
			writer.endNode();

			writer.startNode("max");
			convertValue(rangeBucket.getMaxValue(), writer, context, mapper);
			writer.endNode();

		} else if (bucket instanceof QueryFacetBucket) {
			QueryFacetBucket queryBucket = (QueryFacetBucket) bucket;
			writer.addAttribute("ordinal", Integer.toString(queryBucket.getOrdinal()));

			Query filter = queryBucket.getFilter();
			if (queryBucket.getLabel() != null) {
				writer.startNode("label");
				writer.setValue(queryBucket.getLabel());
				writer.endNode();
			}
			// The filter node is written even for a null filter, because its presence alone makes
			// unmarshal rebuild a QueryFacetBucket instead of a schema or term bucket.
			writer.startNode("filter");
			if (filter != null) {
				writer.startNode(getAlias(filter, mapper));
				context.convertAnother(filter);
				writer.endNode();
			}
			writer.endNode();
		} else if (bucket instanceof SchemaFieldBucket) {
			SchemaFieldBucket schemaBucket = (SchemaFieldBucket) bucket;
			addAttribute(writer, "field", schemaBucket.getField());
			addAttribute(writer, "values", schemaBucket.getValueCount());
		}

	}

	/**
	 * The bucket type is chosen after all children are read, in this order: any min or max child
	 * gives a range bucket, else a filter child a query bucket, else a field attribute a schema
	 * bucket, else a term bucket. For example count="3" with one value child holding abc yields a
	 * TermFacetBucket for "abc" with count 3.
	 */
	public FacetBucket unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
		final String field = reader.getAttribute("field");
		long count = getAttribute(reader, "count", 0L);
		// Term and schema buckets never write ordinal, so for them the -1 default applies.
		int ordinal = getAttribute(reader, "ordinal", -1);
		long valueCount = getAttribute(reader, "values", 0L);
		String label = null;
		Object value = null;
		FacetRange range = null;
		Query filter = null;
		boolean filterFacet = false;
		boolean valueFacet = false;

		while (reader.hasMoreChildren()) {
			reader.moveDown();
			String nodeName = reader.getNodeName();
			if (nodeName.equals("label")) {
				label = reader.getValue();
			} else if (nodeName.equals("filter")) {
				filterFacet = true;
				// An empty filter node leaves filter null while filterFacet stays true, matching
				// what marshal writes for a null filter.
				if (reader.hasMoreChildren()) {
					reader.moveDown();
					// The child's node name must resolve to a Query subtype before convertAnother
					// instantiates it; anything else throws IllegalArgumentException.
					Class<?> filterType = mapper.realClass(reader.getNodeName());
					if (!Query.class.isAssignableFrom(filterType)) {
						throw new IllegalArgumentException("Illegal filter type: " + reader.getNodeName());
					}
					filter = (Query) context.convertAnother(null, filterType);
					reader.moveUp();
				}
			} else if (nodeName.equals("value")) {
				value = convertValue(reader, context, mapper);
			} else if (nodeName.equals("min")) {
				// min and max share one FacetRange created by whichever node comes first, so their
				// order in the input does not matter.
				range = range == null ? new FacetRange() : range;
				Object min = convertValue(reader, context, mapper);
				if (min instanceof Number) {
					range.setMinValue((Number)min);
				} else if (min instanceof Date) {
					range.setMinValue((Date) min);
				} else if (min != null) {
					throw new IllegalArgumentException("Illegal Range Value: " + min);
				}
			} else if (nodeName.equals("max")) {
				range = range == null ? new FacetRange() : range;
				Object max = convertValue(reader, context, mapper);
				if (max instanceof Number) {
					range.setMaxValue((Number)max);
				} else if (max instanceof Date) {
					range.setMaxValue((Date) max);
				} else if (max != null) {
					throw new IllegalArgumentException("Illegal Range Value: " + max);
				}

			}

			reader.moveUp();
		}

		if (range != null) {
			// The label is applied only here because its node may appear before or after the min
			// and max nodes.
			range.setLabel(label);
			return new RangeFacetBucket(range, count, ordinal);
		} else if (filterFacet) {
			return new QueryFacetBucket(label, filter, count, ordinal);
		} else if (field != null) {
			return new SchemaFieldBucket(field, count, valueCount);
		} else {
			return newBucket(value, count);
		}
	}

	/**
	 * Writes a value inside an already started node. Nulls get class="null" and no content, and
	 * other non-string values get their mapper alias.
	 */
	static void convertValue(Object value, HierarchicalStreamWriter writer, MarshallingContext context, final Mapper mapper) {
		if (value instanceof String) {
			// strings are written without a class attribute; a missing class attribute reads back as a string
			context.convertAnother(value);
		} else if (value != null) {
			// The class attribute has to be added before convertAnother writes the value's
			// content.
			writer.addAttribute("class", getAlias(value, mapper));
			context.convertAnother(value);
		} else {
			writer.addAttribute("class", "null");
		}
	}

	/**
	 * Mirrors the writer: "null" reads as null, and any other alias is resolved and checked by
	 * isFacetValueType before conversion.
	 */
	static Object convertValue(HierarchicalStreamReader reader, UnmarshallingContext context, final Mapper mapper) {
		String cls = reader.getAttribute("class");
		if (cls == null) {
			//if no class was specified, it's a string
			return context.convertAnother(null, String.class);
		}

		if (cls.equals("null")) {
			return null;
		}

		Class<?> type = mapper.realClass(cls);
		if (!isFacetValueType(type)) {
			throw new IllegalArgumentException("Illegal facet value type: " + cls);
		}
		return context.convertAnother(null, type);
	}

	/**
	 * Lists the classes a value node may name: primitives, String, Boolean, and Number, Date and
	 * Point with their subclasses.
	 */
	private static boolean isFacetValueType(Class<?> type) {
		return type.isPrimitive()
				|| String.class.equals(type)
				|| Boolean.class.equals(type)
				|| Number.class.isAssignableFrom(type)
				|| Date.class.isAssignableFrom(type)
				|| Point.class.isAssignableFrom(type);
	}

	private static TermFacetBucket newBucket(Object value, long count) {
		if (value instanceof String) {
			return new TermFacetBucket((String) value, count);
		} else if (value instanceof Number) {
			return new TermFacetBucket((Number)value, count);
		} else if (value instanceof Date) {
			return new TermFacetBucket((Date) value, count);
		} else if (value instanceof Boolean) {
			return new TermFacetBucket((Boolean) value, count);
		} else if (value instanceof Point) {
			return new TermFacetBucket((Point) value, count);
		} else if (value == null) {
			// The cast selects the String constructor, since a bare null would match several
			// TermFacetBucket overloads and not compile.
			return new TermFacetBucket((String)null, count);
		} else {
			throw new IllegalArgumentException("Value of '" + value + "' is not a legal facet value.");
		}
	}

}
