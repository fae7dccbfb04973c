package com.bradato.sdk.search;

import com.bradato.sdk.esb.AbstractPlatformMessage;
import com.bradato.sdk.search.facet.FacetResponse;
import com.bradato.util.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to a {@link QueryRequest}: the documents found, the facets, feedback from the search
 * workflow, placements, and the time each part took (in milliseconds).
 */
public class QueryResponse extends AbstractPlatformMessage {

  /**
   * Timings are in milliseconds. Only queryTimestamp is a point in time; the other times are
   * durations.
   */
  private static final long serialVersionUID = 3081647715939522084L;

  private QueryRequest queryRequest;
  private long searchTime;
  private long workflowTime;
  private long queryTimestamp;
  private long resultTime;
  private long highlightTime;
  private long facetTime;
  private SearchDocumentList documents = new SearchDocumentList();
  private final List<FacetResponse> facets = new ArrayList<FacetResponse>();
  private final List<QueryFeedback> feedback = new ArrayList<QueryFeedback>();
  private final List<QueryPlacement> placements = new ArrayList<QueryPlacement>();

  /**
   * An empty response to a request; it takes the request's client id.
   *
   * @param request the request answered, or null
   */
  public QueryResponse(final QueryRequest request) {
    // A null request gives the message a null client id, so an empty response can still be built
    // without a request.
    super(request == null ? null : request.getClientId());
    this.queryRequest = request;
  }

  public QueryRequest getQueryRequest() {
    return queryRequest;
  }

  public void setQueryRequest(final QueryRequest queryRequest) {
    this.queryRequest = queryRequest;
  }

  public long getSearchTime() {
    return searchTime;
  }

  public void setSearchTime(final long searchTime) {
    this.searchTime = searchTime;
  }

  public long getWorkflowTime() {
    return workflowTime;
  }

  public void setWorkflowTime(final long workflowTime) {
    this.workflowTime = workflowTime;
  }

  /**
   * @return when the query was received, in milliseconds since the epoch
   */
  public long getQueryTimestamp() {
    return queryTimestamp;
  }

  public void setQueryTimestamp(final long queryTimestamp) {
    this.queryTimestamp = queryTimestamp;
  }

  public long getResultTime() {
    return resultTime;
  }

  public void setResultTime(final long resultTime) {
    this.resultTime = resultTime;
  }

  public long getHighlightTime() {
    return highlightTime;
  }

  public void setHighlightTime(final long highlightTime) {
    this.highlightTime = highlightTime;
  }

  public long getFacetTime() {
    return facetTime;
  }

  public void setFacetTime(final long facetTime) {
    this.facetTime = facetTime;
  }

  /**
   * @return the number of documents found in all, that of the document list (0 without one)
   */
  public long getTotalRows() {
    // setDocuments accepts null, so the document list may be missing. The count is numberFound,
    // not the number of documents returned. For example, 1000 found with 10 returned gives 1000.
    return documents == null ? 0 : documents.getNumberFound();
  }

  public SearchDocumentList getDocuments() {
    return documents;
  }

  public void setDocuments(final SearchDocumentList documents) {
    this.documents = documents;
  }

  /**
   * @return the facets; the list is the response's own and may be added to
   */
  public List<FacetResponse> getFacets() {
    // The facet list is never replaced, so holders of this reference see every later addition.
    return facets;
  }

  /**
   * The same list that addFeedback appends to; callers may also add to it directly.
   */
  public List<QueryFeedback> getFeedback() {
    return feedback;
  }

  public void addFeedback(final QueryFeedback f) {
    feedback.add(f);
  }

  /**
   * Adds feedback with the given stage, name and message.
   */
  public void addFeedback(final String stage, final String name, final String message) {
    feedback.add(new QueryFeedback(stage, name, message));
  }

  public List<QueryPlacement> getPlacements() {
    return placements;
  }

  public void addPlacement(final QueryPlacement placement) {
    placements.add(placement);
  }

  @Override
  public int hashCode() {
    // Hashes only the inherited fields and the documents, a subset of what equals compares. Equal
    // responses therefore always share a hash.
    return ObjectUtils.hashCode(super.hashCode(), documents);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    // The cast relies on super.equals having returned false for anything that is not a
    // QueryResponse.
    final QueryResponse o = (QueryResponse) obj;
    return ObjectUtils.equals(queryRequest, o.queryRequest) && searchTime == o.searchTime
        && workflowTime == o.workflowTime && queryTimestamp == o.queryTimestamp && resultTime == o.resultTime
        && highlightTime == o.highlightTime && facetTime == o.facetTime && ObjectUtils.equals(documents, o.documents)
        && facets.equals(o.facets) && feedback.equals(o.feedback) && placements.equals(o.placements);
  }

  @Override
  public String toString() {
    // Timings, feedback and placements are left out to keep the text short.
    return super.toString() + "[totalRows=" + getTotalRows() + ", documents=" + documents + ", facets=" + facets + "]";
  }
}
