package com.bradato.util.serialization.query;

import com.bradato.sdk.search.query.AccessControlQuery;
import com.bradato.sdk.search.query.BooleanAndQuery;
import com.bradato.sdk.search.query.BooleanNotQuery;
import com.bradato.sdk.search.query.BooleanOrQuery;
import com.bradato.sdk.search.query.BoostQuery;
import com.bradato.sdk.search.query.CompositeJoinQuery;
import com.bradato.sdk.search.query.FacetQuery;
import com.bradato.sdk.search.query.FieldExpressionQuery;
import com.bradato.sdk.search.query.FilterQuery;
import com.bradato.sdk.search.query.GeoDistanceQuery;
import com.bradato.sdk.search.query.GraphQuery;
import com.bradato.sdk.search.query.JoinClause;
import com.bradato.sdk.search.query.JoinQuery;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryPlugin;
import com.bradato.sdk.search.query.QueryString;
import com.bradato.sdk.search.query.SavedFilter;
import com.bradato.sdk.search.query.ShapeQuery;
import com.bradato.sdk.search.query.SubQuery;
import com.bradato.sdk.search.query.phrase.AnchorFilter;
import com.bradato.sdk.search.query.phrase.FuzzyTerm;
import com.bradato.sdk.search.query.phrase.PhraseNear;
import com.bradato.sdk.search.query.phrase.PhraseNot;
import com.bradato.sdk.search.query.phrase.PhraseNotIn;
import com.bradato.sdk.search.query.phrase.PhraseOr;
import com.bradato.sdk.search.query.phrase.RegexTerm;
import com.bradato.sdk.search.query.phrase.ScopeBoost;
import com.bradato.sdk.search.query.phrase.ScopeFilter;
import com.bradato.sdk.search.query.phrase.ScopeTerm;
import com.bradato.sdk.search.query.phrase.SearchTerm;
import com.bradato.sdk.search.query.phrase.TermRange;
import com.bradato.sdk.search.query.phrase.WildcardTerm;
import com.bradato.util.serialization.AbstractConverter;
import com.bradato.util.serialization.ApiInit;
import com.bradato.util.serialization.query.phrase.AnchorFilterConverter;
import com.bradato.util.serialization.query.phrase.FuzzyTermConverter;
import com.bradato.util.serialization.query.phrase.PhraseNearConverter;
import com.bradato.util.serialization.query.phrase.PhraseNotConverter;
import com.bradato.util.serialization.query.phrase.PhraseNotInConverter;
import com.bradato.util.serialization.query.phrase.PhraseOrConverter;
import com.bradato.util.serialization.query.phrase.RegexTermConverter;
import com.bradato.util.serialization.query.phrase.ScopeBoostConverter;
import com.bradato.util.serialization.query.phrase.ScopeFilterConverter;
import com.bradato.util.serialization.query.phrase.ScopeTermConverter;
import com.bradato.util.serialization.query.phrase.SearchTermConverter;
import com.bradato.util.serialization.query.phrase.TermRangeConverter;
import com.bradato.util.serialization.query.phrase.WildcardTermConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Iterator;
import java.util.Map;

/**
 * XStream converter abstraction used by the Query hierarchy. Be sure to
 * {@link #register()} to use this converter.
 *
 */
public abstract class AbstractQueryConverter extends AbstractConverter {

    /**
     * Registers the known aliases and converters for the Query hierarchy.
     */
    public static void register() {
        // Each query type gets an element name here, so marshalled XML uses these names instead of
        // full class names and the reader maps them back to classes. An element name with no alias
        // and no converter cannot be read back.
        ApiInit.addAlias(BooleanAndQueryConverter.ALIAS, BooleanAndQuery.class);
        ApiInit.addAlias(BooleanOrQueryConverter.ALIAS, BooleanOrQuery.class);
        ApiInit.addAlias(BooleanNotQueryConverter.ALIAS, BooleanNotQuery.class);
        ApiInit.addAlias("joinQuery", JoinQuery.class);
        ApiInit.addAlias("query", QueryString.class);
        ApiInit.addAlias("subQuery", SubQuery.class);
        ApiInit.addAlias(BoostQueryConverter.ALIAS, BoostQuery.class);
        ApiInit.addAlias("filterQuery", FilterQuery.class);
        ApiInit.addAlias("graphQuery", GraphQuery.class);
        ApiInit.addAlias(AccessControlQueryConverter.ALIAS, AccessControlQuery.class);
        ApiInit.addAlias("queryPlugin", QueryPlugin.class);
        ApiInit.addAlias("compositeJoinQuery", CompositeJoinQuery.class);
        ApiInit.addAlias("phrase", PhraseQuery.class);
        ApiInit.addAlias("fieldExpressionQuery", FieldExpressionQuery.class);
        ApiInit.addAlias("geoDistanceQuery", GeoDistanceQuery.class);
        ApiInit.addAlias("shapeQuery", ShapeQuery.class);
        ApiInit.addAlias("facetQuery", FacetQuery.class);
        ApiInit.addAlias("savedFilter", SavedFilter.class);
        
        // Converters are registered by class, so each one is built by ApiInit. A query type whose
        // converter is left out of this list is handled by whatever XStream picks by default, and
        // the XML no longer matches what the unmarshal methods here expect.
        ApiInit.registerConverter(JoinQueryConverter.class);
        ApiInit.registerConverter(QueryStringConverter.class);
        ApiInit.registerConverter(BooleanNotQueryConverter.class);
        ApiInit.registerConverter(BooleanAndQueryConverter.class);
        ApiInit.registerConverter(BooleanOrQueryConverter.class);
        ApiInit.registerConverter(SubQueryConverter.class);
        ApiInit.registerConverter(BoostQueryConverter.class);
        ApiInit.registerConverter(FilterQueryConverter.class);
        ApiInit.registerConverter(GraphQueryConverter.class);
        ApiInit.registerConverter(AccessControlQueryConverter.class);
        ApiInit.registerConverter(QueryPluginConverter.class);
        ApiInit.registerConverter(CompositeJoinQueryConverter.class);
        ApiInit.registerConverter(PhraseQueryConverter.class);
        ApiInit.registerConverter(FieldExpressionQueryConverter.class);
        ApiInit.registerConverter(GeoDistanceQueryConverter.class);
        ApiInit.registerConverter(ShapeQueryConverter.class);
        ApiInit.registerConverter(FacetQueryConverter.class);
        ApiInit.registerConverter(SavedFilterConverter.class);
        
        // The phrase sub-types use converters from the phrase package. They are registered in the
        // same call so that a phrase query's children can be read whenever the top-level query
        // types can.
        ApiInit.registerConverter(SearchTermConverter.class);
        ApiInit.registerConverter(PhraseNearConverter.class);
        ApiInit.registerConverter(PhraseOrConverter.class);
        ApiInit.registerConverter(PhraseNotConverter.class);
        ApiInit.registerConverter(PhraseNotInConverter.class);
        ApiInit.registerConverter(ScopeBoostConverter.class);
        ApiInit.registerConverter(AnchorFilterConverter.class);
        ApiInit.registerConverter(ScopeTermConverter.class);
        ApiInit.registerConverter(ScopeFilterConverter.class);
        ApiInit.registerConverter(TermRangeConverter.class);
        ApiInit.registerConverter(RegexTermConverter.class);
        ApiInit.registerConverter(WildcardTermConverter.class);
        ApiInit.registerConverter(FuzzyTermConverter.class);
        
        // Phrase element names are registered after their converters, while the query aliases
        // above come first. This order only works if ApiInit has no rule about which call comes
        // first.
        ApiInit.addAlias("near", PhraseNear.class);
        ApiInit.addAlias("anchorFilter", AnchorFilter.class);
        ApiInit.addAlias("scopeTerm", ScopeTerm.class);
        ApiInit.addAlias("fuzzyTerm", FuzzyTerm.class);
        ApiInit.addAlias("regexTerm", RegexTerm.class);
        ApiInit.addAlias("wildcardTerm", WildcardTerm.class);
        ApiInit.addAlias("searchTerm", SearchTerm.class);
        ApiInit.addAlias("phraseOr", PhraseOr.class);
        ApiInit.addAlias("phraseNot", PhraseNot.class);
        ApiInit.addAlias("phraseNotIn", PhraseNotIn.class);
        ApiInit.addAlias("termRange", TermRange.class);
        ApiInit.addAlias("scopeFilter", ScopeFilter.class);
        ApiInit.addAlias("scopeBoost", ScopeBoost.class);
    }
    
    ////
    // Marshalling helpers
    ////
    
    /**
     * Generates a 'boost' attribute for the given <code>writer</code>
     * if the Query has a non default (i.e., 100) boost value.
     * 
     * @param query - The query instance to consider.
     * @param writer - The node to add the 'boost' attribute.
     */
    public static void marshalBoost(Query query, HierarchicalStreamWriter writer) {
        // 100 is taken as the default boost, so it is never written. A query read back with no
        // boost attribute therefore keeps whatever boost its constructor gives it.
        int boost = query.getBoost();
        if (boost != Query.DEFAULT_BOOST) {
            writer.addAttribute("boost", Integer.toString(boost));
        }
    }
    
    /**
     * Consumes a 'boost' attribute and mutates the given <code>query</code>
     * with the resolved boost value. If not present, does nothing.
     * 
     * @param query - A query instance to mutate.
     * @param reader - A reader located on a node with a potential
     * 'boost' attribute.
     */
    public static void unmarshalBoost(Query query, HierarchicalStreamReader reader) {
        // Integer.parseInt throws NumberFormatException on a value that is not a whole number,
        // such as "1.5", and this stops the whole unmarshal.
        String value = reader.getAttribute("boost");
        if (value != null) {
            query.setBoost(Integer.parseInt(value));
        }
    }
    
    ////
    // Unmarshalling helpers
    ////
    
    /**
     * Consumes an XML node and translates it into a Query instance.
     * <p>
     * The given <code>reader</code> must be located on a node
     * which can result in a query to translate, that is a legal subclass
     * of the Query base.
     * 
     * @param currentNode - The reader's current node.
     * @param reader
     * @param context
     * @param mapper
     * @return A Query representing the given XML <code>reader</code>
     */
    public static Query unmarshalNode(Object currentNode, HierarchicalStreamReader reader, UnmarshallingContext context, Mapper mapper) {
        // The target class comes from the current element name through the mapper, so the reader
        // must already be on the child element and not on its wrapper.
        return (Query)context.convertAnother(currentNode, AbstractQueryConverter.getClass(reader, mapper));
    }
    
    /**
     * Given a reader located on the parent of string queries as
     * generated by marshalling, this method generates a QueryString
     * instance. This parser is lenient in that it considers string, 
     * query, and language attributes.
     * <p>
     * If <code>reader</code> has a nested query node, that query is
     * transformed and returned instead.
     * <p>
     * Leaves the reader where it was as received by the method.
     * 
     * @param reader
     * @return A Query built from <code>reader</code>, or <code>null</code>
     * if it holds none.
     */
    public static Query unmarshalQuery(HierarchicalStreamReader reader, UnmarshallingContext context, Mapper mapper) {
        // The "query" attribute wins over "string". "string" is read only when "query" is absent,
        // and "language" applies to whichever of the two is used.
        String queryString = reader.getAttribute("query");
        String queryLanguage = reader.getAttribute("language");
        if (queryString == null) {
            Object node = reader.getAttribute("string");
            if (node != null) {
                queryString = "" + node;
            }
        }
        
        // A nested child element takes precedence over both attributes. Only the first child is
        // read, and any children after it are ignored.
        if (reader.hasMoreChildren()) {
            reader.moveDown();
            // The reader is moved up again at once, so the caller finds it back on the same parent
            // element it passed in.
            Query query = unmarshalNode(reader, context, mapper, Query.class);
            reader.moveUp();
            return query;
        }

        // With no child and no text attribute the result is null, so callers have to handle a
        // missing query.
        if (queryString != null) {
            return new QueryString(queryString, queryLanguage);
        } else {
            return null;
        }
    }
    
    ////
    // Serialization helper methods.
    ////
    
    public final void marshalParameters(Query query, HierarchicalStreamWriter writer, MarshallingContext context) {
        // Parameters are written as "parameter" child elements. The unmarshal loops find them by
        // that element name.
        marshalProperties(writer, context, "parameter", query.parameters());
    }
    
    public final void marshalParameters(Iterator<Map.Entry<String, Object>> iter, HierarchicalStreamWriter writer, MarshallingContext context ) {
        marshalProperties(writer, context, "parameter", iter);
    }

    /**
     * Every child element is read as a parameter. This overload fits only elements whose children
     * are all parameters.
     */
    public final void unmarshalParameters(Query query, HierarchicalStreamReader reader, UnmarshallingContext context) {
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            unmarshalParameter(query, reader, context);
            reader.moveUp();
        }
    }
    
    public final void unmarshalParameter(Query query, HierarchicalStreamReader reader, UnmarshallingContext context) {
        String name = unmarshalPropertyName(reader);
        Object value = unmarshalPropertyValue(reader, context);
        query.setParameter(name, value);
    }
    
    public final void unmarshalParameter(JoinClause query, HierarchicalStreamReader reader, UnmarshallingContext context) {
        String name = unmarshalPropertyName(reader);
        Object value = unmarshalPropertyValue(reader, context);
        query.setParameter(name, value);
    }
}
