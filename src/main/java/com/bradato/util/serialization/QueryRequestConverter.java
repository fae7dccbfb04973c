/*
 * Converts a QueryRequest to and from an XStream element. marshal writes scalar settings as
 * attributes of the request element, then lets marshalMessage add the shared message data, then
 * writes each structured setting as a named child element. unmarshal mirrors this: it reads the
 * attributes into a fresh QueryRequest, calls unmarshalMessage, and dispatches each child element
 * by its name. Several settings are written only when they differ from a fixed value, and the
 * reader uses that same value as its fallback, so a missing attribute or element comes back as
 * that value. Nested objects are delegated to the XStream context or to the facet and query
 * converters.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.search.FieldCollapse;
import com.bradato.sdk.search.HighlightMode;
import com.bradato.sdk.search.JoinFacetMode;
import com.bradato.sdk.search.JoinRollupMode;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.Sort;
import com.bradato.sdk.search.facet.FacetFilter;
import com.bradato.sdk.search.facet.FacetRequest;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.relevancy.RelevancyFeature;
import com.bradato.sdk.search.relevancy.RelevancyModel;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.util.BradatoDateFormat;
import com.bradato.util.serialization.query.AbstractQueryConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * XStream {@link Converter} for serializing/deserializing a {@link QueryRequest}.
 */
public class QueryRequestConverter extends AbstractPlatformMessageConverter {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canConvert(final Class clazz) {
        // Matches only the exact QueryRequest class, so a subclass of QueryRequest is not handled
        // by this converter.
        return QueryRequest.class.equals(clazz);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void marshal(final Object value, final HierarchicalStreamWriter writer, final MarshallingContext context) {
        // All attributes of the request element are added before the first child node is started,
        // because an XStream writer can only add attributes to an element before any child is
        // opened.
        QueryRequest qr = (QueryRequest) value;
        
        // Read early because the names are split between two places. Exactly one name is written
        // here as the relevancyModel attribute. Zero or several names become the
        // relevancyModelNames child list near the end. For example, ["a"] yields
        // relevancyModel="a", while ["a","b"] yields two child elements, each with a name
        // attribute.
        String[] relevancyModels = qr.getRelevancyModelNames();
        
        if (qr.isHighlight()) {
            writer.addAttribute("highlight", "true");
        }

        // Written with toString. unmarshal upper-cases the text and passes it to
        // HighlightMode.valueOf, so an unrecognised value throws IllegalArgumentException on read.
        if (qr.getHighlightMode() != null) {
            writer.addAttribute("highlightMode", qr.getHighlightMode().toString());
        }

        if (qr.getHighlightScope() != null) {
            writer.addAttribute("highlightScope", qr.getHighlightScope());
        }

        if (qr.isDebug()) {
            writer.addAttribute("debug", "true");
        }
        
        if (qr.isIncludeMetadataInResponse()) {
            writer.addAttribute("includeMetadataInResponse", "true");
        }
        
        if (qr.isPartialResults()) {
            writer.addAttribute("partialResults", "true");
        }
        
        addAttribute(writer, "offset", qr.getOffset());
        addAttribute(writer, "rows", qr.getRows());
        addAttribute(writer, "locale", qr.getLocale());
        // Stored as the zone ID. On read, TimeZone.getTimeZone maps an unrecognised ID to GMT
        // instead of failing.
        if (qr.getTimeZone() != null) {
            writer.addAttribute("timeZone", qr.getTimeZone().getID());
        }
        if (qr.getCenterTime() != null) {
          // Formatted with BradatoDateFormat and read back with BradatoDateFormat.parse, so the
          // two must agree on the text form.
          writer.addAttribute("centerTime", BradatoDateFormat.formatMillisecondsOptional(qr.getCenterTime()));
        }
        addAttribute(writer, "maxResubmits", qr.getMaxResubmits());
        addAttribute(writer, "schema", qr.getSchemaName());
        addAttribute(writer, "resubmits", qr.getResubmits());

        addAttribute(writer, "searchProfile", qr.getSearchProfile());

        //additional model names is optional
        if((relevancyModels != null) && (relevancyModels.length == 1)) {
        	writer.addAttribute("relevancyModel", relevancyModels[0]);
        }
        
        // unmarshal falls back to 0, so a zero depth is simply left out.
        if (qr.getSearchDepth() != 0) {
            writer.addAttribute("searchDepth", Integer.toString(qr.getSearchDepth()));
        }
        
        // Only a sample size other than DEFAULT_FACET_SAMPLE_SIZE is written. The reader falls
        // back to the value a new QueryRequest holds.
        if (qr.getFacetSampleSize() != QueryRequest.DEFAULT_FACET_SAMPLE_SIZE) {
            writer.addAttribute("facetSampleSize", Integer.toString(qr.getFacetSampleSize()));
        }
        
        // Cacheable counts as true unless stated: only false is ever written, and unmarshal
        // defaults the attribute to true.
        if (!qr.isCacheable()) {
            writer.addAttribute("cacheable", "false");
        }
        
        // A zero seed is left out and is read back as 0L.
        long seed = qr.getSeed();
        if (seed != 0) {
            addAttribute(writer, "seed", seed);
        }

        // Shared message data is written between the attributes and the child elements. unmarshal
        // calls unmarshalMessage at the same point.
        marshalMessage(qr, writer, context, mapper);
    
        // A null set writes nothing, while an empty set writes an empty zones element, which reads
        // back as an empty set. Each zone is a text child. The reader collects the zones into a
        // HashSet, so their order is not kept.
        Set<String> zones = qr.getZones();
        if (zones!=null) {
            writer.startNode("zones");
            for (String zone : zones) {
                writer.startNode("zone");
                writer.setValue(zone);
                writer.endNode();
            }
            writer.endNode();
        }
    
        // spellCheck and join are written unconditionally, unlike the other mode groups. Their
        // current values, defaults included, therefore always travel.
        writer.startNode("spellCheck");
        addAttribute(writer, "mode", qr.getSpellCheckMode());
        addAttribute(writer, "dictionary", qr.getSpellCheckDictionaryName());
        addAttribute(writer, "expandSize", qr.getSpellCheckExpandSize());
        writer.endNode();
    
        if (qr.getPrincipal() != null) {
            writer.startNode("principal");
            context.convertAnother(qr.getPrincipal());
            writer.endNode();
        }

        QueryRequest.FacetFinderMode facetFinder = qr.getFacetFinderMode();
        // OFF is the state that is never written. A request read without a facetFinder element
        // keeps whatever mode a new QueryRequest starts with.
        if (!QueryRequest.FacetFinderMode.OFF.equals(facetFinder)) {
            writer.startNode("facetFinder");
            addAttribute(writer, "mode", facetFinder);
            addAttribute(writer, "count", qr.getFacetFinderCount());
            writer.endNode();
        }
        
        writer.startNode("join");        
        addAttribute(writer, "rollupMode", qr.getJoinRollupMode());
        addAttribute(writer, "facetMode", qr.getJoinFacetMode());
        writer.endNode();

        
        FieldExpression rowFilter = qr.getRowFilter();
        if (rowFilter != null) {
            writer.startNode("rowFilter");
            context.convertAnother(rowFilter);
            writer.endNode();
        }
    
        // A null entry still gets an empty field element. This keeps the number of entries and the
        // position of each non-null expression in the output.
        FieldExpression[] groupBy = qr.getGroupBy();
        if (groupBy != null) {
            writer.startNode("groupBy");
            for (FieldExpression f : groupBy) {
                writer.startNode("field");
                if (f != null) {
                    context.convertAnother(f);
                }
                writer.endNode();
            }
            writer.endNode();
        }
    
        FieldExpression groupByFilter = qr.getGroupByFilter();
        if (groupByFilter != null) {
            writer.startNode("groupByFilter");
            context.convertAnother(groupByFilter);
            writer.endNode();
        }
    
        QueryRequest.SynonymsMode synonyms = qr.getSynonymsMode();
        String synonymDictionary = qr.getSynonymDictionaryName();
        // The element appears once the mode, the boost or the dictionary differs from its
        // unwritten state. For example, the default mode with boost 100 and no dictionary writes
        // nothing. Boost 80 alone writes all three attributes.
        if (synonyms != QueryRequest.DEFAULT_SYNONYM_MODE || qr.getSynonymBoost() != 100 || synonymDictionary != null) {
            writer.startNode("synonyms");
            addAttribute(writer, "mode", synonyms);
            addAttribute(writer, "dictionary", synonymDictionary);
            addAttribute(writer, "boost", qr.getSynonymBoost());
            writer.endNode();
        }

        QueryRequest.AcronymsMode acronyms = qr.getAcronymsMode();
        String acronymDictionary = qr.getAcronymDictionaryName();
        // Same rule as synonyms: the default mode with boost 100 and no dictionary is the only
        // case that writes no element.
        if (acronyms != QueryRequest.DEFAULT_ACRONYM_MODE || qr.getAcronymBoost() != 100 || acronymDictionary != null) {
            writer.startNode("acronyms");
            addAttribute(writer, "mode", acronyms);
            addAttribute(writer, "dictionary", acronymDictionary);
            addAttribute(writer, "boost", qr.getAcronymBoost());
            writer.endNode();
        }
        
        QueryRequest.StopwordsMode stopwords = qr.getStopwordsMode();
        String stopwordDictionary = qr.getStopwordDictionaryName();
        // Unlike synonyms and acronyms, the unwritten state here is StopwordsMode.OFF with no
        // dictionary, not a DEFAULT constant.
        if (!QueryRequest.StopwordsMode.OFF.equals(stopwords) || stopwordDictionary != null) {
            writer.startNode("stopWords");
            addAttribute(writer, "mode", stopwords);
            addAttribute(writer, "dictionary", stopwordDictionary);
            writer.endNode();
        }

        FieldCollapse collapse = qr.getFieldCollapse();
        if (collapse != null) {
            writer.startNode("collapse");
            context.convertAnother(collapse);
            writer.endNode();
        }

        // Same layout as groupBy: one field element per entry, left empty for a null entry.
        FieldExpression[] fields = qr.getFields();
        if (fields != null) {
            writer.startNode("fields");
            for (FieldExpression f : fields) {
                writer.startNode("field");
                if (f != null) {
                    context.convertAnother(f);
                }
                writer.endNode();
            }
            writer.endNode();
        }

        // The query element is written even when no other child is. unmarshal reads its content
        // through AbstractQueryConverter.unmarshalQuery.
        writer.startNode("query");
        marshalNode(qr.getQuery(), writer, context, mapper);
        writer.endNode();
        
        if (qr.getSort() != null) {
            writer.startNode("sort");
            // Each Sort is wrapped in a field element. On read, every child of sort is converted
            // as a Sort and appended in document order with addSort.
            for (Sort sort : qr.getSort()) {
                writer.startNode("field");
                context.convertAnother(sort);
                writer.endNode();
            }
            writer.endNode();
        }
        
        if (qr.hasFacets()) {
            writer.startNode("facets");
            for (FacetRequest facet : qr.getFacets()) {
                // No wrapper element is added per facet here; FacetRequestConverter writes each
                // one. unmarshal hands each child of facets back to
                // FacetRequestConverter.unmarshal.
                FacetRequestConverter.marshalNode(facet, writer, context, mapper);
            }
            writer.endNode();
        }

        List<Query> boostQueries = qr.getBoostQueries();
        // An empty list writes no boostQueries element. Each query is read back through
        // unmarshalNode as a Query.
        if (boostQueries.size() > 0) {
            writer.startNode("boostQueries");
            for (Query query : boostQueries) {
                marshalNode(query, writer, context, mapper);
            }
            writer.endNode();
        }
        
        List<FieldExpression> scoreFields = qr.getScoreFunctions();
        if (scoreFields.size() > 0) {
            writer.startNode("scoreFunctions");
            // As with groupBy, a null score function is kept as an empty field element. On read,
            // each child is appended with addScoreFunction.
            for (FieldExpression field : scoreFields) {
                writer.startNode("field");
                if (field != null) {
                    context.convertAnother(field);
                }
                writer.endNode();
            }
            writer.endNode();
        }

        // Covers the cases the relevancyModel attribute did not. Null writes nothing. An empty
        // array writes an empty relevancyModelNames element. Two or more names write one child
        // each, carrying a name attribute.
        if((relevancyModels != null) && (relevancyModels.length != 1)) {
            writer.startNode("relevancyModelNames");
            for (String name : relevancyModels) {
                writer.startNode("relevancyModel");
                writer.addAttribute("name", name);
                writer.endNode();
            }
            writer.endNode();
        }
        
        
        // This relevancyModel is a child element holding a whole RelevancyModel object. It is
        // distinct from the relevancyModel attribute, which carries a single model name; unmarshal
        // keeps them apart by reading attributes and child elements in separate steps.
        RelevancyModel featureModel = qr.getRelevancyModel();
        if (featureModel != null) {
            writer.startNode("relevancyModel");
            context.convertAnother(featureModel);
            writer.endNode();
        }
        
        List<RelevancyFeature> features = qr.getRelevancyFeatures();
        if (features != null) {
            writer.startNode("features");
            // Each feature element carries its name and a categorical attribute only when that
            // flag is true. The field expression is converted directly inside the feature element,
            // with no wrapper. A feature without a field writes an empty element.
            for (RelevancyFeature feature : features) {
                writer.startNode("feature");
                addAttribute(writer, "name", feature.getName());
                if (feature.isCategorical()) {
                    writer.addAttribute("categorical", "true");
                }
                if (feature.getField() != null) {
                    context.convertAnother(feature.getField());
                }
                writer.endNode();
            }
            writer.endNode();
        }

        if (qr.getFilters() != null) {
            writer.startNode("filters");
            for (Query f : qr.getFilters()) {
                // Each filter's element name is its mapper alias. This lets unmarshal recover the
                // concrete Query class from the node name through getClass before converting the
                // content.
                writer.startNode(getAlias(f, mapper));
                context.convertAnother(f);
                writer.endNode();
            }
            writer.endNode();
        }
        
        if (qr.getFacetFilters() != null) {
          writer.startNode("facetFilters");
          for (FacetFilter f : qr.getFacetFilters()) {
            writer.startNode("facetFilter");
            context.convertAnother(f);
            writer.endNode();
          }
          writer.endNode();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
        // Fallbacks taken from qr's own getters mean a missing attribute keeps the value a fresh
        // QueryRequest starts with. The fixed fallbacks match the values marshal leaves out.
        QueryRequest qr = new QueryRequest();
        
        qr.setCacheable(getAttribute(reader, "cacheable", true));
        qr.setDebug(getAttribute(reader, "debug", false));
        qr.setHighlight(getAttribute(reader, "highlight", false));
        // highlightScope is read raw, as searchProfile is below, so a missing attribute sets the
        // value to null.
        qr.setHighlightScope(reader.getAttribute("highlightScope"));
        qr.setIncludeMetadataInResponse(getAttribute(reader, "includeMetadataInResponse", qr.isIncludeMetadataInResponse()));
        // marshal never writes a fields attribute, but one is accepted here. A fields child
        // element, read later in the loop, replaces whatever this line set.
        qr.setFields(getAttribute(reader, "fields", (String[]) null));
        qr.setPartialResults(getAttribute(reader, "partialResults", false));
        qr.setLocale(getAttribute(reader, "locale", qr.getLocale()));
        qr.setSeed(getAttribute(reader, "seed", 0L));
        qr.setMaxResubmits(getAttribute(reader, "maxResubmits", qr.getMaxResubmits()));
        qr.setResubmits(getAttribute(reader, "resubmits", qr.getResubmits()));
        qr.setOffset(getAttribute(reader, "offset", qr.getOffset()));
        qr.setRows(getAttribute(reader, "rows", qr.getRows()));
        qr.setSearchDepth(getAttribute(reader, "searchDepth", 0));
        qr.setFacetSampleSize(getAttribute(reader, "facetSampleSize", qr.getFacetSampleSize()));
        qr.setSchemaName(getAttribute(reader, "schema", qr.getSchemaName()));
        qr.setSearchProfile(reader.getAttribute("searchProfile"));

        // A single model name arrives as this attribute and becomes a one-element array. A
        // relevancyModelNames element read later in the loop replaces it.
        String modelName = reader.getAttribute("relevancyModel");
        if(modelName != null) {
            qr.setRelevancyModelNames(new String[] {modelName});
        }
        
        String highlightMode = reader.getAttribute("highlightMode");
        if (highlightMode != null) {
            qr.setHighlightMode(HighlightMode.valueOf(highlightMode.toUpperCase()));
        }

        String timeZone = reader.getAttribute("timeZone");
        if (timeZone != null) {
          qr.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        
        String centerTime = reader.getAttribute("centerTime");
        if(centerTime != null){
          qr.setCenterTime(BradatoDateFormat.parse(centerTime));
        }
        unmarshalMessage(qr, reader, context, mapper);

        // Children are dispatched by name in whatever order they appear, and unknown names are
        // skipped. Every branch ends with the reader on the same child, so the single moveUp at
        // the bottom returns to the request element.
        while (reader.hasMoreChildren()) {
            reader.moveDown();

            final String node = reader.getNodeName();
            if ("stopWords".equals(node)) {
                // The current mode is passed as the fallback for a missing mode attribute. An
                // unrecognised name makes valueOf throw IllegalArgumentException; the same holds
                // for spellCheck, synonyms, acronyms and facetFinder below.
                qr.setStopwordsMode(QueryRequest.StopwordsMode.valueOf(getAttribute(reader, "mode", qr.getStopwordsMode())));
                qr.setStopwordDictionaryName(reader.getAttribute("dictionary"));
            } else if ("spellCheck".equals(node)) {
                qr.setSpellCheckMode(QueryRequest.SpellCheckMode.valueOf(getAttribute(reader, "mode", qr.getSpellCheckMode())));
                qr.setSpellCheckDictionaryName(reader.getAttribute("dictionary"));
                qr.setSpellCheckExpandSize(getAttribute(reader, "expandSize", qr.getSpellCheckExpandSize()));
            } else if ("synonyms".equals(node)) {
                qr.setSynonymsMode(QueryRequest.SynonymsMode.valueOf(getAttribute(reader, "mode", qr.getSynonymsMode())));
                qr.setSynonymDictionaryName(reader.getAttribute("dictionary"));
                qr.setSynonymBoost(getAttribute(reader, "boost", qr.getSynonymBoost()));                
            } else if ("acronyms".equals(node)) {
                qr.setAcronymsMode(QueryRequest.AcronymsMode.valueOf(getAttribute(reader, "mode", qr.getAcronymsMode())));
                qr.setAcronymDictionaryName(reader.getAttribute("dictionary"));
                qr.setAcronymBoost(getAttribute(reader, "boost", qr.getAcronymBoost()));                
            } else if ("facetFinder".equals(node)) {
                qr.setFacetFinderMode(QueryRequest.FacetFinderMode.valueOf(getAttribute(reader, "mode", qr.getFacetFinderMode())));
                qr.setFacetFinderCount(getAttribute(reader, "count", qr.getFacetFinderCount()));
            } else if ("join".equals(node)) {
                qr.setJoinRollupMode(JoinRollupMode.fromExternal(getAttribute(reader, "rollupMode", qr.getJoinRollupMode())));
                qr.setJoinFacetMode(JoinFacetMode.fromExternal(getAttribute(reader, "facetMode", qr.getJoinFacetMode())));
            } else if ("zones".equals(node)) {
                Set<String> zones = new HashSet<>();
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    zones.add(reader.getValue());
                    reader.moveUp();
                }
                qr.setZones(zones);
            } else if ("relevancyModelNames".equals(node)) {
                List<String> names = new ArrayList<String>();
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    names.add(reader.getAttribute("name"));
                    reader.moveUp();
                }
                qr.setRelevancyModelNames(names);
            } else if ("fields".equals(node)) {
                List<FieldExpression> fields = new ArrayList<>();
                // Each inner moveDown is paired with a moveUp, so the reader is back on the fields
                // element when the loop ends.
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    fields.add((FieldExpression)context.convertAnother(qr, FieldExpression.class));
                    reader.moveUp();
                }
                qr.setFields(fields);
            } else if ("scoreFunctions".equals(node)) {
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    qr.addScoreFunction((FieldExpression)context.convertAnother(qr, FieldExpression.class));
                    reader.moveUp();
                }
            } else if ("relevancyModel".equals(node)) {
                qr.setRelevancyModel((RelevancyModel)context.convertAnother(qr, RelevancyModel.class));
            } else if ("features".equals(node)) {
                List<RelevancyFeature> features = new ArrayList<>();
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    // Both attributes are captured before the field expression is converted. A
                    // missing categorical attribute leaves the feature's own default. Any value
                    // other than true, ignoring case, sets the flag to false.
                    String name = reader.getAttribute("name");
                    String categorical = reader.getAttribute("categorical");
                    FieldExpression value = (FieldExpression)context.convertAnother(qr, FieldExpression.class);
                    reader.moveUp();
                    RelevancyFeature feature = new RelevancyFeature(name, value);
                    if (categorical != null) {
                        feature.setCategorical(categorical.equalsIgnoreCase("true"));
                    }
                    features.add(feature);
                }
                qr.setRelevancyFeatures(features);
            } else if ("rowFilter".equals(node)) {
                qr.setRowFilter((FieldExpression)context.convertAnother(qr, FieldExpression.class));
            } else if ("groupBy".equals(node)) {
                List<FieldExpression> fields = new ArrayList<>();
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    fields.add((FieldExpression)context.convertAnother(qr, FieldExpression.class));
                    reader.moveUp();
                }
                qr.setGroupBy(fields);
            } else if ("groupByFilter".equals(node)) {
                qr.setGroupByFilter((FieldExpression)context.convertAnother(qr, FieldExpression.class));
            } else if ("collapse".equals(node)) {
                qr.setFieldCollapse((FieldCollapse)context.convertAnother(qr, FieldCollapse.class));
            } else if ("sort".equals(node)) {
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    qr.addSort((Sort)context.convertAnother(qr, Sort.class));
                    reader.moveUp();
                }
            } else if ("facetFilters".equals(node)) {
              List<FacetFilter> facetFilters = new ArrayList<>();
              while (reader.hasMoreChildren()) {
                reader.moveDown();
                facetFilters.add((FacetFilter) context.convertAnother(qr, FacetFilter.class));
                reader.moveUp();
              }
              qr.setFacetFilters(facetFilters);
            } else if ("facets".equals(node)) {
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    // Facets are added one at a time, each wrapped in a single-element array to
                    // fit addFacet.
                    qr.addFacet(new FacetRequest[] {FacetRequestConverter.unmarshal(reader, context, mapper)});
                    reader.moveUp();
                }
            } else if ("query".equals(node)) {
                qr.setQuery(AbstractQueryConverter.unmarshalQuery(reader, context, mapper));
            } else if ("boostQueries".equals(node)) {
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    qr.addBoostQuery(unmarshalNode(qr, reader, context, Query.class));
                    reader.moveUp();
                }
            } else if ("filters".equals(node)) {
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    // The child's element name is resolved back to a class through the mapper,
                    // matching the alias marshal used.
                    qr.addFilter((Query)context.convertAnother(qr, getClass(mapper, reader.getNodeName())));
                    reader.moveUp();
                }
            } else if ("principal".equals(node)) {
                qr.setPrincipal((BradatoPrincipal)context.convertAnother(qr, BradatoPrincipal.class));
            }
            reader.moveUp();
        }
        return qr;
    }
}
