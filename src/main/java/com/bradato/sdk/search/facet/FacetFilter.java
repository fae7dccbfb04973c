package com.bradato.sdk.search.facet;

import com.bradato.sdk.search.query.Query;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;

/**
 * A facet value the user has picked, applied to the query as a filter: the facet's name, the
 * label shown for the value, and the filter query that selects it.
 */
public class FacetFilter implements Serializable {

  private static final long serialVersionUID = 7720148329913501652L;

  private String name;
  private String label;
  private Query filter;

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(final String label) {
    this.label = label;
  }

  public Query getFilter() {
    return filter;
  }

  public void setFilter(final Query filter) {
    this.filter = filter;
  }

  @Override
  public int hashCode() {
    // The filter is left out of the hash. Equal filters still hash alike, because equals also
    // compares name and label.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(0, name), label);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof FacetFilter)) {
      return false;
    }
    final FacetFilter o = (FacetFilter) obj;
    return ObjectUtils.equals(name, o.name) && ObjectUtils.equals(label, o.label) && ObjectUtils.equals(filter, o.filter);
  }

  @Override
  public String toString() {
    // Example: name "color", label "Red" gives "color:Red=" followed by the filter's own text.
    return name + ":" + label + "=" + filter;
  }
}
