/*
 * Holds the parts of a placement shown beside query results, each set separately and null until
 * set.
 */
package com.bradato.sdk.search;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;

/**
 * Content placed beside the results of a query (such as a promotion): a label, a link with its
 * text, an image, and free markup.
 */
public class QueryPlacement implements Serializable {

  private static final long serialVersionUID = 3419058306637213045L;

  private String label;
  private String linkUrl;
  private String linkText;
  private String imageUrl;
  private String markup;

  public String getLabel() {
    return label;
  }

  public void setLabel(final String label) {
    this.label = label;
  }

  public String getLinkUrl() {
    return linkUrl;
  }

  public void setLinkUrl(final String linkUrl) {
    this.linkUrl = linkUrl;
  }

  public String getLinkText() {
    return linkText;
  }

  public void setLinkText(final String linkText) {
    this.linkText = linkText;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public void setImageUrl(final String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public String getMarkup() {
    return markup;
  }

  public void setMarkup(final String markup) {
    this.markup = markup;
  }

  @Override
  public int hashCode() {
    // Uses only label and link URL, a subset of what equals compares, so equal placements always
    // hash alike while placements that differ only in text, image or markup collide.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(0, label), linkUrl);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof QueryPlacement)) {
      return false;
    }
    final QueryPlacement o = (QueryPlacement) obj;
    // All five parts must match for two placements to be equal.
    return ObjectUtils.equals(label, o.label) && ObjectUtils.equals(linkUrl, o.linkUrl)
        && ObjectUtils.equals(linkText, o.linkText) && ObjectUtils.equals(imageUrl, o.imageUrl)
        && ObjectUtils.equals(markup, o.markup);
  }

  @Override
  public String toString() {
    // Prints only label and link URL, so two placements that print alike can still differ in link
    // text, image or markup.
    return "QueryPlacement[" + label + ", " + linkUrl + "]";
  }
}
