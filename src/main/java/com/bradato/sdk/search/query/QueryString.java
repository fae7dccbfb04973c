package com.bradato.sdk.search.query;

import com.bradato.util.ObjectUtils;

/**
 * A query written in a query language, such as a user's search box text, which the search
 * platform parses. Its text form is {@code query("text")}, or {@code query("text", "language")}
 * when a language is given.
 */
public class QueryString extends Query {

  private static final long serialVersionUID = -1046745412318452190L;

  private String queryString;
  private final String language;

  /**
   * A query in the platform's default query language.
   */
  public QueryString(final String queryString) {
    this(queryString, null);
  }

  /**
   * @param queryString the query text
   * @param language the name of the query language it is written in, or null for the default
   */
  public QueryString(final String queryString, final String language) {
    this.queryString = queryString;
    this.language = language;
  }

  public String getQueryString() {
    return queryString;
  }

  public void setQueryString(final String queryString) {
    // Changing the text changes hashCode, so don't change it while the query is a hash key.
    this.queryString = queryString;
  }

  /**
   * @return the name of the query language, or null for the default
   */
  public String getLanguage() {
    return language;
  }

  @Override
  public String toString(final boolean full) {
    // Without a language only one argument is written, e.g. query("cats"); with one, query("cats",
    // "simple").
    return language == null ? QueryText.format("query", getBoost(), parameters(), full, queryString)
        : QueryText.format("query", getBoost(), parameters(), full, queryString, language);
  }

  @Override
  public int hashCode() {
    // The language is left out of the hash; queries differing only in language collide but still
    // compare unequal.
    return ObjectUtils.hashCode(super.hashCode(), queryString);
  }

  @Override
  public boolean equals(final Object obj) {
    return super.equals(obj) && ObjectUtils.equals(queryString, ((QueryString) obj).queryString)
        && ObjectUtils.equals(language, ((QueryString) obj).language);
  }
}
