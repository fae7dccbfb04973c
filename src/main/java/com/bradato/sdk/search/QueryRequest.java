package com.bradato.sdk.search;

import com.bradato.sdk.esb.AbstractPlatformMessage;
import com.bradato.sdk.search.facet.FacetFilter;
import com.bradato.sdk.search.facet.FacetRequest;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.fields.StoredField;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryString;
import com.bradato.sdk.search.relevancy.RelevancyFeature;
import com.bradato.sdk.search.relevancy.RelevancyModel;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * A search: the query, its filters and boosts, which rows and fields to return and in what order,
 * facets, collapsing and grouping, relevancy models and features, linguistic settings (spell
 * checking, synonyms, acronyms, stop words), highlighting, and on whose behalf it runs. It is
 * answered by a {@link QueryResponse}. By default it returns the first 10 rows.
 */
public class QueryRequest extends AbstractPlatformMessage {

  private static final long serialVersionUID = -6270359871302488312L;

  /**
   * Whether the platform picks facets worth showing by itself (up to the facet finder count).
   */
  public enum FacetFinderMode {
    OFF, ON
  }

  /**
   * Whether query terms are expanded with their synonyms.
   */
  public enum SynonymsMode {
    OFF, ON
  }

  /**
   * Whether query terms are expanded with the acronyms they stand for or the words they abbreviate.
   */
  public enum AcronymsMode {
    OFF, ON
  }

  /**
   * Whether stop words are removed from the query.
   */
  public enum StopwordsMode {
    OFF, ON
  }

  /**
   * Whether misspelled query terms are left, answered with suggestions, or corrected.
   */
  public enum SpellCheckMode {
    OFF, SUGGEST, CORRECT
  }

  /** The synonyms mode of a request that was given none. */
  public static final SynonymsMode DEFAULT_SYNONYM_MODE = SynonymsMode.OFF;

  /** The acronyms mode of a request that was given none. */
  public static final AcronymsMode DEFAULT_ACRONYM_MODE = AcronymsMode.OFF;

  /** The number of rows returned by default. */
  public static final int DEFAULT_ROWS = 10;

  /** The number of documents a shallow facet counts by default. */
  public static final int DEFAULT_FACET_SAMPLE_SIZE = 1000;

  /**
   * Null until set; only the String constructor fills it.
   */
  private Query query;
  private boolean highlight;
  private HighlightMode highlightMode;
  private String highlightScope;
  private boolean debug;
  private boolean includeMetadataInResponse;
  private boolean partialResults;
  /**
   * The only boolean that starts true.
   */
  private boolean cacheable = true;
  private int offset;
  /**
   * Offset starts at 0 and rows at DEFAULT_ROWS (10), so a fresh request asks for the first 10
   * rows. Neither setter rejects negative values.
   */
  private int rows = DEFAULT_ROWS;
  private int maxResubmits;
  private int resubmits;
  private int searchDepth;
  /**
   * DEFAULT_FACET_SAMPLE_SIZE (1000) until set.
   */
  private int facetSampleSize = DEFAULT_FACET_SAMPLE_SIZE;
  private Locale locale;
  private TimeZone timeZone;
  private Date centerTime;
  private long seed;
  private String schemaName;
  private String searchProfile;
  /**
   * This array, groupBy and fields are compared with Arrays.equals, because an array's own equals
   * is identity.
   */
  private String[] relevancyModelNames;
  private Set<String> zones;
  private SpellCheckMode spellCheckMode = SpellCheckMode.OFF;
  private String spellCheckDictionaryName;
  private int spellCheckExpandSize;
  /**
   * Synonym and acronym boosts start at 100 and are kept regardless of their modes, so a boost
   * survives while its mode is OFF.
   */
  private SynonymsMode synonymsMode = DEFAULT_SYNONYM_MODE;
  private String synonymDictionaryName;
  private int synonymBoost = 100;
  private AcronymsMode acronymsMode = DEFAULT_ACRONYM_MODE;
  private String acronymDictionaryName;
  private int acronymBoost = 100;
  private StopwordsMode stopwordsMode = StopwordsMode.OFF;
  private String stopwordDictionaryName;
  private BradatoPrincipal principal;
  private FacetFinderMode facetFinderMode = FacetFinderMode.OFF;
  /**
   * 0 until set, even when facetFinderMode is ON.
   */
  private int facetFinderCount;
  private JoinRollupMode joinRollupMode = JoinRollupMode.NONE;
  private JoinFacetMode joinFacetMode = JoinFacetMode.PARENTS;
  private FieldExpression rowFilter;
  private FieldExpression[] groupBy;
  private FieldExpression groupByFilter;
  private FieldExpression[] fields;
  private FieldCollapse fieldCollapse;
  /**
   * Sort, facets and filters are exposed only as Iterable, so apart from an iterator's remove they
   * grow only through their add methods. boostQueries and scoreFunctions are returned as live
   * Lists that callers can change.
   */
  private final List<Sort> sort = new ArrayList<Sort>();
  private final List<FacetRequest> facets = new ArrayList<FacetRequest>();
  private final List<Query> boostQueries = new ArrayList<Query>();
  private final List<FieldExpression> scoreFunctions = new ArrayList<FieldExpression>();
  private RelevancyModel relevancyModel;
  /**
   * relevancyFeatures and facetFilters stay null until set, unlike the lists above, so callers
   * must check for null.
   */
  private List<RelevancyFeature> relevancyFeatures;
  private final List<Query> filters = new ArrayList<Query>();
  private List<FacetFilter> facetFilters;

  public QueryRequest() {
  }

  /**
   * A request for a query string.
   *
   * @param query the query text
   * @param language the query language it is written in, or null for the default
   */
  public QueryRequest(final String query, final String language) {
    // Wraps the text in a QueryString; other kinds of Query go through setQuery.
    this.query = new QueryString(query, language);
  }

  public Query getQuery() {
    return query;
  }

  public void setQuery(final Query query) {
    this.query = query;
  }

  public boolean isHighlight() {
    return highlight;
  }

  public void setHighlight(final boolean highlight) {
    this.highlight = highlight;
  }

  public HighlightMode getHighlightMode() {
    return highlightMode;
  }

  public void setHighlightMode(final HighlightMode highlightMode) {
    this.highlightMode = highlightMode;
  }

  /**
   * @return the scope highlighting is limited to, or null
   */
  public String getHighlightScope() {
    return highlightScope;
  }

  public void setHighlightScope(final String highlightScope) {
    this.highlightScope = highlightScope;
  }

  public boolean isDebug() {
    return debug;
  }

  public void setDebug(final boolean debug) {
    this.debug = debug;
  }

  public boolean isIncludeMetadataInResponse() {
    return includeMetadataInResponse;
  }

  public void setIncludeMetadataInResponse(final boolean includeMetadataInResponse) {
    this.includeMetadataInResponse = includeMetadataInResponse;
  }

  /**
   * @return whether the results of the nodes that answered may be returned when others failed
   */
  public boolean isPartialResults() {
    return partialResults;
  }

  public void setPartialResults(final boolean partialResults) {
    this.partialResults = partialResults;
  }

  public boolean isCacheable() {
    return cacheable;
  }

  public void setCacheable(final boolean cacheable) {
    this.cacheable = cacheable;
  }

  public int getOffset() {
    return offset;
  }

  public void setOffset(final int offset) {
    this.offset = offset;
  }

  public int getRows() {
    return rows;
  }

  public void setRows(final int rows) {
    this.rows = rows;
  }

  public int getMaxResubmits() {
    return maxResubmits;
  }

  public void setMaxResubmits(final int maxResubmits) {
    this.maxResubmits = maxResubmits;
  }

  public int getResubmits() {
    return resubmits;
  }

  public void setResubmits(final int resubmits) {
    this.resubmits = resubmits;
  }

  public int getSearchDepth() {
    return searchDepth;
  }

  public void setSearchDepth(final int searchDepth) {
    this.searchDepth = searchDepth;
  }

  public int getFacetSampleSize() {
    return facetSampleSize;
  }

  public void setFacetSampleSize(final int facetSampleSize) {
    this.facetSampleSize = facetSampleSize;
  }

  public Locale getLocale() {
    return locale;
  }

  public void setLocale(final Locale locale) {
    this.locale = locale;
  }

  public TimeZone getTimeZone() {
    return timeZone;
  }

  public void setTimeZone(final TimeZone timeZone) {
    this.timeZone = timeZone;
  }

  /**
   * @return the time the query counts as "now" (for freshness and date math), or null for the
   *         current time
   */
  public Date getCenterTime() {
    return centerTime;
  }

  public void setCenterTime(final Date centerTime) {
    this.centerTime = centerTime;
  }

  /**
   * @return the seed of random orderings; 0 for none
   */
  public long getSeed() {
    return seed;
  }

  public void setSeed(final long seed) {
    this.seed = seed;
  }

  public String getSchemaName() {
    return schemaName;
  }

  public void setSchemaName(final String schemaName) {
    this.schemaName = schemaName;
  }

  public String getSearchProfile() {
    return searchProfile;
  }

  public void setSearchProfile(final String searchProfile) {
    this.searchProfile = searchProfile;
  }

  public String[] getRelevancyModelNames() {
    return relevancyModelNames;
  }

  public void setRelevancyModelNames(final String[] relevancyModelNames) {
    // Keeps the caller's array itself, so later changes to it change this request and its
    // equality.
    this.relevancyModelNames = relevancyModelNames;
  }

  public void setRelevancyModelNames(final List<String> relevancyModelNames) {
    // Copies into a new array, so later changes to the list don't show here. A null list throws
    // NullPointerException.
    this.relevancyModelNames = relevancyModelNames.toArray(new String[relevancyModelNames.size()]);
  }

  /**
   * @return the zones of the index to search, or null for all
   */
  public Set<String> getZones() {
    return zones;
  }

  public void setZones(final Set<String> zones) {
    this.zones = zones;
  }

  public SpellCheckMode getSpellCheckMode() {
    return spellCheckMode;
  }

  public void setSpellCheckMode(final SpellCheckMode spellCheckMode) {
    this.spellCheckMode = spellCheckMode;
  }

  public String getSpellCheckDictionaryName() {
    return spellCheckDictionaryName;
  }

  public void setSpellCheckDictionaryName(final String spellCheckDictionaryName) {
    this.spellCheckDictionaryName = spellCheckDictionaryName;
  }

  /**
   * @return the number of spelling alternatives a term is expanded with
   */
  public int getSpellCheckExpandSize() {
    return spellCheckExpandSize;
  }

  public void setSpellCheckExpandSize(final int spellCheckExpandSize) {
    this.spellCheckExpandSize = spellCheckExpandSize;
  }

  public SynonymsMode getSynonymsMode() {
    return synonymsMode;
  }

  public void setSynonymsMode(final SynonymsMode synonymsMode) {
    this.synonymsMode = synonymsMode;
  }

  public String getSynonymDictionaryName() {
    return synonymDictionaryName;
  }

  public void setSynonymDictionaryName(final String synonymDictionaryName) {
    this.synonymDictionaryName = synonymDictionaryName;
  }

  /**
   * @return the boost of synonym matches (100 scores them like the term itself)
   */
  public int getSynonymBoost() {
    return synonymBoost;
  }

  public void setSynonymBoost(final int synonymBoost) {
    this.synonymBoost = synonymBoost;
  }

  public AcronymsMode getAcronymsMode() {
    return acronymsMode;
  }

  public void setAcronymsMode(final AcronymsMode acronymsMode) {
    this.acronymsMode = acronymsMode;
  }

  public String getAcronymDictionaryName() {
    return acronymDictionaryName;
  }

  public void setAcronymDictionaryName(final String acronymDictionaryName) {
    this.acronymDictionaryName = acronymDictionaryName;
  }

  /**
   * @return the boost of acronym matches (100 scores them like the term itself)
   */
  public int getAcronymBoost() {
    return acronymBoost;
  }

  public void setAcronymBoost(final int acronymBoost) {
    this.acronymBoost = acronymBoost;
  }

  public StopwordsMode getStopwordsMode() {
    return stopwordsMode;
  }

  public void setStopwordsMode(final StopwordsMode stopwordsMode) {
    this.stopwordsMode = stopwordsMode;
  }

  public String getStopwordDictionaryName() {
    return stopwordDictionaryName;
  }

  public void setStopwordDictionaryName(final String stopwordDictionaryName) {
    this.stopwordDictionaryName = stopwordDictionaryName;
  }

  /**
   * @return the principal the search runs on behalf of, or null
   */
  public BradatoPrincipal getPrincipal() {
    return principal;
  }

  public void setPrincipal(final BradatoPrincipal principal) {
    this.principal = principal;
  }

  public FacetFinderMode getFacetFinderMode() {
    return facetFinderMode;
  }

  public void setFacetFinderMode(final FacetFinderMode facetFinderMode) {
    this.facetFinderMode = facetFinderMode;
  }

  public int getFacetFinderCount() {
    return facetFinderCount;
  }

  public void setFacetFinderCount(final int facetFinderCount) {
    this.facetFinderCount = facetFinderCount;
  }

  public JoinRollupMode getJoinRollupMode() {
    return joinRollupMode;
  }

  public void setJoinRollupMode(final JoinRollupMode joinRollupMode) {
    this.joinRollupMode = joinRollupMode;
  }

  public JoinFacetMode getJoinFacetMode() {
    return joinFacetMode;
  }

  public void setJoinFacetMode(final JoinFacetMode joinFacetMode) {
    this.joinFacetMode = joinFacetMode;
  }

  /**
   * @return the (boolean) expression a row must meet to be returned, or null
   */
  public FieldExpression getRowFilter() {
    return rowFilter;
  }

  public void setRowFilter(final FieldExpression rowFilter) {
    this.rowFilter = rowFilter;
  }

  /**
   * @return the expressions the results are grouped by, or null for no grouping
   */
  public FieldExpression[] getGroupBy() {
    return groupBy;
  }

  public void setGroupBy(final List<FieldExpression> groupBy) {
    // Copies the list. An empty list gives an empty array, not null, and a null list throws
    // NullPointerException.
    this.groupBy = groupBy.toArray(new FieldExpression[groupBy.size()]);
  }

  /**
   * @return the (boolean) expression a group must meet to be returned, or null
   */
  public FieldExpression getGroupByFilter() {
    return groupByFilter;
  }

  public void setGroupByFilter(final FieldExpression groupByFilter) {
    this.groupByFilter = groupByFilter;
  }

  /**
   * @return the expressions to return for each row, or null for the default fields
   */
  public FieldExpression[] getFields() {
    return fields;
  }

  /**
   * Sets the stored fields to return.
   *
   * @param names the field names, or null for the default fields
   */
  public void setFields(final String... names) {
    // setFields(null) is ambiguous between this and the List overload and does not compile; pass
    // (String[]) null to return to the default fields. setFields() with no names gives an empty
    // array, which is not null.
    if (names == null) {
      this.fields = null;
      return;
    }
    this.fields = new FieldExpression[names.length];
    for (int i = 0; i < names.length; i++) {
      // Every name becomes a StoredField; other expressions go through the List overload.
      this.fields[i] = new StoredField(names[i]);
    }
  }

  public void setFields(final List<FieldExpression> fields) {
    // Copies the list; a null list throws NullPointerException.
    this.fields = fields.toArray(new FieldExpression[fields.size()]);
  }

  public FieldCollapse getFieldCollapse() {
    return fieldCollapse;
  }

  public void setFieldCollapse(final FieldCollapse fieldCollapse) {
    this.fieldCollapse = fieldCollapse;
  }

  /**
   * @return the sorts, applied in order; empty for sorting by score
   */
  public Iterable<Sort> getSort() {
    return sort;
  }

  public void addSort(final Sort s) {
    // Sorts apply in the order added, so add the primary sort first.
    sort.add(s);
  }

  public boolean hasFacets() {
    return !facets.isEmpty();
  }

  public Iterable<FacetRequest> getFacets() {
    return facets;
  }

  public void addFacet(final FacetRequest... facet) {
    // Adds in argument order; addFacet() with no arguments adds nothing.
    facets.addAll(Arrays.asList(facet));
  }

  /**
   * @return the queries whose matches score higher, without restricting the results
   */
  public List<Query> getBoostQueries() {
    return boostQueries;
  }

  public void addBoostQuery(final Query boostQuery) {
    boostQueries.add(boostQuery);
  }

  /**
   * @return the expressions whose values are added to the score
   */
  public List<FieldExpression> getScoreFunctions() {
    return scoreFunctions;
  }

  public void addScoreFunction(final FieldExpression function) {
    scoreFunctions.add(function);
  }

  public RelevancyModel getRelevancyModel() {
    return relevancyModel;
  }

  public void setRelevancyModel(final RelevancyModel relevancyModel) {
    this.relevancyModel = relevancyModel;
  }

  /**
   * @return the features to compute for each result, or null for none
   */
  public List<RelevancyFeature> getRelevancyFeatures() {
    return relevancyFeatures;
  }

  public void setRelevancyFeatures(final List<RelevancyFeature> relevancyFeatures) {
    this.relevancyFeatures = relevancyFeatures;
  }

  /**
   * @return the queries every result must also match, without changing its score
   */
  public Iterable<Query> getFilters() {
    return filters;
  }

  public void addFilter(final Query filter) {
    filters.add(filter);
  }

  public List<FacetFilter> getFacetFilters() {
    return facetFilters;
  }

  public void setFacetFilters(final List<FacetFilter> facetFilters) {
    this.facetFilters = facetFilters;
  }

  @Override
  public int hashCode() {
    // Hashes only the message base, query and facets, a subset of what equals compares. Both query
    // and facets can change after hashing, so don't change them while the request is a hash key.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(super.hashCode(), query), facets);
  }

  @Override
  public boolean equals(final Object obj) {
    // super.equals must be false for anything but a QueryRequest, or the cast below throws
    // ClassCastException.
    if (!super.equals(obj)) {
      return false;
    }
    final QueryRequest o = (QueryRequest) obj;
    return ObjectUtils.equals(query, o.query) && highlight == o.highlight && highlightMode == o.highlightMode
        && ObjectUtils.equals(highlightScope, o.highlightScope) && debug == o.debug
        && includeMetadataInResponse == o.includeMetadataInResponse && partialResults == o.partialResults
        && cacheable == o.cacheable && offset == o.offset && rows == o.rows && maxResubmits == o.maxResubmits
        && resubmits == o.resubmits && searchDepth == o.searchDepth && facetSampleSize == o.facetSampleSize
        && ObjectUtils.equals(locale, o.locale) && ObjectUtils.equals(timeZone, o.timeZone)
        && ObjectUtils.equals(centerTime, o.centerTime) && seed == o.seed
        && ObjectUtils.equals(schemaName, o.schemaName) && ObjectUtils.equals(searchProfile, o.searchProfile)
        && Arrays.equals(relevancyModelNames, o.relevancyModelNames) && ObjectUtils.equals(zones, o.zones)
        && spellCheckMode == o.spellCheckMode && ObjectUtils.equals(spellCheckDictionaryName, o.spellCheckDictionaryName)
        && spellCheckExpandSize == o.spellCheckExpandSize && synonymsMode == o.synonymsMode
        && ObjectUtils.equals(synonymDictionaryName, o.synonymDictionaryName) && synonymBoost == o.synonymBoost
        && acronymsMode == o.acronymsMode && ObjectUtils.equals(acronymDictionaryName, o.acronymDictionaryName)
        && acronymBoost == o.acronymBoost && stopwordsMode == o.stopwordsMode
        && ObjectUtils.equals(stopwordDictionaryName, o.stopwordDictionaryName)
        && ObjectUtils.equals(principal, o.principal) && facetFinderMode == o.facetFinderMode
        && facetFinderCount == o.facetFinderCount && joinRollupMode == o.joinRollupMode
        && joinFacetMode == o.joinFacetMode && ObjectUtils.equals(rowFilter, o.rowFilter)
        && Arrays.equals(groupBy, o.groupBy) && ObjectUtils.equals(groupByFilter, o.groupByFilter)
        && Arrays.equals(fields, o.fields) && ObjectUtils.equals(fieldCollapse, o.fieldCollapse)
        && sort.equals(o.sort) && facets.equals(o.facets) && boostQueries.equals(o.boostQueries)
        && scoreFunctions.equals(o.scoreFunctions) && ObjectUtils.equals(relevancyModel, o.relevancyModel)
        && ObjectUtils.equals(relevancyFeatures, o.relevancyFeatures) && filters.equals(o.filters)
        && ObjectUtils.equals(facetFilters, o.facetFilters);
  }

  @Override
  public String toString() {
    // Shows only query and paging, not filters, facets or sorts.
    return super.toString() + "[query=" + query + ", offset=" + offset + ", rows=" + rows + "]";
  }
}
