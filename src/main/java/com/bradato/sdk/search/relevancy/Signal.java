package com.bradato.sdk.search.relevancy;

import com.bradato.sdk.security.BradatoPrincipal;

import java.io.Serializable;
import java.util.Locale;

/**
 * A user's reaction to a search result (such as a click), which learned relevancy models are
 * trained on: the document and its feature values, the query and the models that ranked it, who
 * sent it, when, its type and weight. A signal is valid when it names a document and a type.
 */
public class Signal implements Serializable {

  /**
   * Signals compare by identity, since equals and hashCode are not overridden.
   */
  private static final long serialVersionUID = -2516432207415690281L;

  /**
   * False until set, so a signal does not expire by default.
   */
  private boolean ttl;
  private BradatoPrincipal principal;
  private String docId;
  private long docOrdinal;
  private RelevancyFeatureVector featureVector;
  private String query;
  private Locale locale;
  private String relevancyModelName;
  /**
   * Goes with the single model name; the names array below can list several models.
   */
  private long relevancyModelVersion;
  private String[] relevancyModelNames;
  private long queryTimestamp;
  private long signalTimestamp;
  private String type;
  /**
   * 0.0 until set.
   */
  private double weight;

  /**
   * @return whether the signal expires (after the model's maximum signal age)
   */
  public boolean getTTL() {
    return ttl;
  }

  public void setTTL(final boolean ttl) {
    this.ttl = ttl;
  }

  public BradatoPrincipal getPrincipal() {
    return principal;
  }

  public void setPrincipal(final BradatoPrincipal principal) {
    this.principal = principal;
  }

  public String getDocId() {
    return docId;
  }

  public void setDocId(final String docId) {
    this.docId = docId;
  }

  /**
   * @return the position of the document in the results
   */
  public long getDocOrdinal() {
    return docOrdinal;
  }

  public void setDocOrdinal(final long docOrdinal) {
    this.docOrdinal = docOrdinal;
  }

  public RelevancyFeatureVector getFeatureVector() {
    return featureVector;
  }

  public void setFeatureVector(final RelevancyFeatureVector featureVector) {
    this.featureVector = featureVector;
  }

  public String getQuery() {
    return query;
  }

  public void setQuery(final String query) {
    this.query = query;
  }

  public Locale getLocale() {
    return locale;
  }

  public void setLocale(final Locale locale) {
    this.locale = locale;
  }

  public String getRelevancyModelName() {
    return relevancyModelName;
  }

  public void setRelevancyModelName(final String relevancyModelName) {
    this.relevancyModelName = relevancyModelName;
  }

  public long getRelevancyModelVersion() {
    return relevancyModelVersion;
  }

  public void setRelevancyModelVersion(final long relevancyModelVersion) {
    this.relevancyModelVersion = relevancyModelVersion;
  }

  public String[] getRelevancyModelNames() {
    // The array itself is returned, not a copy, so changes to it show in the signal.
    return relevancyModelNames;
  }

  public void setRelevancyModelNames(final String[] relevancyModelNames) {
    // The array is kept as given, not copied.
    this.relevancyModelNames = relevancyModelNames;
  }

  public long getQueryTimestamp() {
    return queryTimestamp;
  }

  public void setQueryTimestamp(final long queryTimestamp) {
    this.queryTimestamp = queryTimestamp;
  }

  public long getSignalTimestamp() {
    return signalTimestamp;
  }

  public void setSignalTimestamp(final long signalTimestamp) {
    this.signalTimestamp = signalTimestamp;
  }

  public String getType() {
    return type;
  }

  public void setType(final String type) {
    this.type = type;
  }

  public double getWeight() {
    return weight;
  }

  public void setWeight(final double weight) {
    this.weight = weight;
  }

  /**
   * @return whether the signal names a document and a type
   */
  public boolean isValid() {
    // Nothing else is checked: a signal without a feature vector, query or timestamps is still
    // valid, and so are empty strings.
    return docId != null && type != null;
  }
}
