/*
 * Serializes facet requests of several kinds as one element whose class name, from getClassName,
 * is compared with the constants declared here to pick the subtype on read. Settings common to
 * every request travel as attributes, written in marshal and read by unmarshalProperties. Each
 * subtype then adds its own attributes or children: ranges, labelled query filters, schema field
 * and type selectors, a scope and case mode, or date intervals. The instance methods delegate to
 * static overloads that take the Mapper explicitly.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.search.Sort;
import com.bradato.sdk.search.facet.DateFacetRequest;
import com.bradato.sdk.search.facet.FacetRange;
import com.bradato.sdk.search.facet.FacetRequest;
import com.bradato.sdk.search.facet.FilterBasedFacetRequest;
import com.bradato.sdk.search.facet.RangeFacetRequest;
import com.bradato.sdk.search.facet.SchemaFacetRequest;
import com.bradato.sdk.search.facet.ScopeFacetRequest;
import com.bradato.sdk.search.facet.ShallowMode;
import com.bradato.sdk.search.query.Query;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Converter for {@link FacetRequest}.
 */
public class FacetRequestConverter extends AbstractConverter {

	/**
	 * Compared against getClassName(reader) in unmarshal to choose the FacetRequest subtype to
	 * build; any other name is rejected.
	 */
	public static final String FACET_REQUEST = "facetRequest";
	public static final String RANGE_FACET_REQUEST = "rangeFacetRequest";
	public static final String FILTER_BASED_FACET = "filterFacetRequest";
	public static final String SCHEMA_FACET = "schemaFacetRequest";
	public static final String SCOPE_FACET = "scopeFacetRequest";
	public static final String DATE_FACET = "dateFacetRequest";

	@SuppressWarnings("unchecked")
	public boolean canConvert(Class type) {
		// Matches every FacetRequest subtype, so one converter handles the whole family through
		// the instanceof chain in marshal.
		return FacetRequest.class.isAssignableFrom(type);
	}

	public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
		marshal((FacetRequest)source, writer, context, mapper);
	}

	public FacetRequest unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
		return unmarshal(reader, context, mapper);
	}

	public static void marshal(final FacetRequest facet, final HierarchicalStreamWriter writer, final MarshallingContext context, final Mapper mapper) {
		// All attributes, common and subtype-specific, are added before any child node is started,
		// since XStream writers accept attributes only before children are written.
		addAttribute(writer, "name", facet.getName());
		addAttribute(writer, "field", facet.getField());
		addAttribute(writer, "sortOrder1", facet.getPrimarySortOrder());
		addAttribute(writer, "sortOrder2", facet.getSecondarySortOrder());
		addAttribute(writer, "sortBy", facet.getSortBy());
		addAttribute(writer, "statistics", facet.isCalculateStatistics());
		addAttribute(writer, "tokens", facet.isFacetTokens());
		addAttribute(writer, "maxNumBuckets", facet.getRawMaxBuckets());
		addAttribute(writer, "minCutoff", facet.getRawMinBucketCount());
		addAttribute(writer, "distributedMaxNumBuckets", facet.getRawDistributedMaxBuckets());
		addAttribute(writer, "distributedMinCutoff", facet.getRawDistributedMinBucketCount());
		addAttribute(writer, "facetFinder", facet.isFacetFinder());

		// shallowMode and maxMemoryUsage are omitted when they equal these defaults; on read,
		// unmarshalProperties then keeps the freshly constructed request's own value.
		if (facet.getShallowMode() != FacetRequest.DEFAULT_SAMPLE_MODE) {
			addAttribute(writer, "shallowMode", facet.getShallowMode());
		}

		if (facet.getMaxMemoryUsage() != FacetRequest.DEFAULT_MAX_MEMORY_USAGE) {
			addAttribute(writer, "maxMemoryUsage", facet.getMaxMemoryUsage());
		}

		if (facet instanceof RangeFacetRequest) {
			RangeFacetRequest rangeFacet = (RangeFacetRequest)facet;
			// Each range goes into its own range node; unmarshal converts every child of a range
			// request back as a FacetRange whatever its name.
			for (FacetRange range : rangeFacet) {
				writer.startNode("range");
				context.convertAnother(range);
				writer.endNode();
			}
		} else if (facet instanceof FilterBasedFacetRequest) {
			for (Map.Entry<String, Query> entry : (FilterBasedFacetRequest)facet) {
				// Each entry becomes a child named by the query's alias, with the entry key as its
				// label attribute; unmarshal resolves the class from that node name and adds the
				// label and query back as a pair.
				writer.startNode(getAlias(entry.getValue(), mapper));
				addAttribute(writer, "label", entry.getKey());
				context.convertAnother(entry.getValue());
				writer.endNode();
			}
		} else if (facet instanceof SchemaFacetRequest) {
			SchemaFacetRequest schema = (SchemaFacetRequest) facet;
			// These flags are attributes, so they must be written before the schemaField and
			// schemaType children below.
			addAttribute(writer, "realTimeFields", schema.isRealTimeFields());
			addAttribute(writer, "storedFields", schema.isStoredFields());
			addAttribute(writer, "indexedFields", schema.isIndexedFields());
			addAttribute(writer, "facetFields", schema.isFacetFields());
			addAttribute(writer, "sortFields", schema.isSortFields());
			addAttribute(writer, "countBuckets", schema.isCountBuckets());
			addAttribute(writer, "countValues", schema.isCountValues());
			for (String field : schema.getSchemaFields()) {
				writer.startNode("schemaField");
				writer.addAttribute("name", field);
				writer.endNode();
			}
			// Types are written with toString and read back with valueOf on the upper-cased text,
			// so reading succeeds only when toString yields the constant's name in some letter
			// case.
			for (SchemaField.Type type : schema.getSchemaTypes()) {
				writer.startNode("schemaType");
				writer.addAttribute("name", type.toString());
				writer.endNode();
			}
		} else if (facet instanceof ScopeFacetRequest) {
		    ScopeFacetRequest scopeFacet = (ScopeFacetRequest) facet;
		    addAttribute(writer, "scope", scopeFacet.getScope());
		    addAttribute(writer, "case", scopeFacet.getCaseMode());
		} else if (facet instanceof DateFacetRequest) {
            DateFacetRequest dateFacet = (DateFacetRequest) facet;

            // Each interval is an empty interval node carrying only resolution and step
            // attributes.
            for (DateFacetRequest.DateFacetInterval interval : dateFacet.getIntervals()) {
                writer.startNode("interval");
                addAttribute(writer, "resolution", interval.getResolution());
                addAttribute(writer, "step", interval.getStep());
                writer.endNode();
            }
        }
	}

	@SuppressWarnings("boxing")
	public static FacetRequest unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context, final Mapper mapper) {
		FacetRequest facet;
		String className = getClassName(reader);

		if (FACET_REQUEST.equals(className)) {
			facet = new FacetRequest();
			// unmarshalProperties runs first in each branch, reading the common attributes before
			// the reader moves down into any child.
			unmarshalProperties(reader, facet);
		} else if (RANGE_FACET_REQUEST.equals(className)) {
			facet = new RangeFacetRequest();
			unmarshalProperties(reader, facet);
			while (reader.hasMoreChildren()) {
				// Children are appended as ranges in document order.
				reader.moveDown();
				((RangeFacetRequest) facet).add((FacetRange) context.convertAnother(facet, FacetRange.class));
				reader.moveUp();
			}
		} else if (FILTER_BASED_FACET.equals(className)) {
			facet = new FilterBasedFacetRequest();
			unmarshalProperties(reader, facet);
			while (reader.hasMoreChildren()) {
				reader.moveDown();
				final String label = reader.getAttribute("label");
				final Query filter = (Query) context.convertAnother(null, getClass(reader, mapper));
				((FilterBasedFacetRequest) facet).add(label, filter);
				reader.moveUp();
			}

		} else if (SCHEMA_FACET.equals(className)) {
			facet = new SchemaFacetRequest();
			unmarshalProperties(reader, facet);

			SchemaFacetRequest schemaFacet = (SchemaFacetRequest)facet;
			// Each flag passes the new request's current value as the default, so an absent
			// attribute keeps it.
			schemaFacet.setRealTimeFields(getAttribute(reader, "realTimeFields", schemaFacet.isRealTimeFields()));
			schemaFacet.setStoredFields(getAttribute(reader, "storedFields", schemaFacet.isStoredFields()));
			schemaFacet.setIndexedFields(getAttribute(reader, "indexedFields", schemaFacet.isIndexedFields()));
			schemaFacet.setFacetFields(getAttribute(reader, "facetFields", schemaFacet.isFacetFields()));
			schemaFacet.setSortFields(getAttribute(reader, "sortFields", schemaFacet.isSortFields()));
			schemaFacet.setCountBuckets(getAttribute(reader, "countBuckets", schemaFacet.isCountBuckets()));
			schemaFacet.setCountValues(getAttribute(reader, "countValues", schemaFacet.isCountValues()));
			// Types are gathered and set in one call after the loop, while schema fields are added
			// one by one; children with other names are skipped.
			final List<SchemaField.Type> schemaTypes = new ArrayList<SchemaField.Type>();
			while (reader.hasMoreChildren()) {
				reader.moveDown();
				String nodeName = reader.getNodeName();
				if ("schemaField".equals(nodeName)) {
					schemaFacet.addSchemaField(reader.getAttribute("name"));
				} else if ("schemaType".equals(nodeName)) {
					// A schemaType node without a name attribute throws NullPointerException at
					// toUpperCase, and an unknown name throws IllegalArgumentException from
					// valueOf.
					schemaTypes.add(SchemaField.Type.valueOf(reader.getAttribute("name").toUpperCase()));
				}
				reader.moveUp();
			}
			schemaFacet.setSchemaTypes(schemaTypes);
		} else if (SCOPE_FACET.equals(className)) {
		    facet = new ScopeFacetRequest();
		    unmarshalProperties(reader, facet);
		    ScopeFacetRequest scopeFacet = (ScopeFacetRequest) facet;
		    // scope is taken from the raw attribute and is null when absent.
		    scopeFacet.setScope(reader.getAttribute("scope"));
		    scopeFacet.setCaseMode(ScopeFacetRequest.CaseMode.valueOf(getAttribute(reader, "case", scopeFacet.getCaseMode())));
		} else if (DATE_FACET.equals(className)) {
		    facet = new DateFacetRequest();
		    unmarshalProperties(reader, facet);
            DateFacetRequest dateFacet = (DateFacetRequest)facet;

            final List<DateFacetRequest.DateFacetInterval> intervals = new ArrayList<DateFacetRequest.DateFacetInterval>();
            while (reader.hasMoreChildren()) {
                reader.moveDown();
                // resolution must match a constant exactly, while step defaults to 1 when absent.
                intervals.add(new DateFacetRequest.DateFacetInterval(DateFacetRequest.DateFacetResolution.valueOf(reader.getAttribute("resolution")), getAttribute(reader, "step", 1)));
                reader.moveUp();
            }
            dateFacet.setIntervals(intervals);
		} else {
			throw new IllegalArgumentException("unknown FacetRequest type: " + className);
		}

		return facet;
	}

	/**
	 * Copies the attributes shared by every facet request kind onto a freshly constructed request.
	 */
	private static void unmarshalProperties(final HierarchicalStreamReader reader, final FacetRequest request) {
		request.setName(reader.getAttribute("name"));
		request.setField(reader.getAttribute("field"));
		// statistics defaults to false when absent, whereas most other attributes here default to
		// the request's current value.
		request.setCalculateStatistics(getAttribute(reader, "statistics", false));
		request.setShallowMode(ShallowMode.valueOf(getAttribute(reader, "shallowMode", request.getShallowMode())));
		request.setMaxMemoryUsage(getAttribute(reader, "maxMemoryUsage", request.getMaxMemoryUsage()));
		request.setFacetTokens(getAttribute(reader, "tokens", request.isFacetTokens()));
		request.setFacetFinder(getAttribute(reader, "facetFinder", request.isFacetFinder()));

		// The three sort settings are parsed separately and applied in one setSortOrder call; a
		// value naming no enum constant makes valueOf throw IllegalArgumentException.
		FacetRequest.SortBy sortBy = FacetRequest.SortBy.valueOf(getAttribute(reader, "sortBy", FacetRequest.DEFAULT_SORT_BY));
		Sort.SortOrder order1 = Sort.SortOrder.valueOf(getAttribute(reader, "sortOrder1", FacetRequest.DEFAULT_PRIMARY_SORT));
		Sort.SortOrder order2 = Sort.SortOrder.valueOf(getAttribute(reader, "sortOrder2", FacetRequest.DEFAULT_SECONDARY_SORT));
		request.setSortOrder(sortBy, order1, order2);

		String minCutoff = reader.getAttribute("minCutoff");
		// Each count limit is set only when its attribute is present, leaving the constructor's
		// value otherwise; a non-numeric value throws NumberFormatException from Integer.parseInt.
		if (minCutoff != null) {
			request.setMinBucketCount(Integer.parseInt(minCutoff));
		}

		String maxBuckets = reader.getAttribute("maxNumBuckets");
		if (maxBuckets != null) {
			request.setMaxBuckets(Integer.parseInt(maxBuckets));
		}

		String distMinCutoff = reader.getAttribute("distributedMinCutoff");
		if (distMinCutoff != null) {
			request.setDistributedMinBucketCount(Integer.parseInt(distMinCutoff));
		}

		String distMaxBuckets = reader.getAttribute("distributedMaxNumBuckets");
		if (distMaxBuckets != null) {
			request.setDistributedMaxBuckets(Integer.parseInt(distMaxBuckets));
		}

	}

}
