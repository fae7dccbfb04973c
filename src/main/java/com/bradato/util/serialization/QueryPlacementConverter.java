/*
 * Serializes a QueryPlacement as four optional string attributes (label, linkUrl, linkText and
 * imageUrl), each written only when non-null, plus an optional markup child holding text. Reading
 * sets all four attributes unconditionally, so absent ones come back as null and null fields
 * survive the round trip.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.search.QueryPlacement;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * Converter for query placements.
 */
public class QueryPlacementConverter extends AbstractConverter {

  public static final String QUERY_PLACEMENT = "queryPlacement";

  @Override
  public boolean canConvert(Class type) {
    return QueryPlacement.class.equals(type);
  }


  @Override
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    QueryPlacement placement = (QueryPlacement) source;
    if(placement.getLabel()!=null) {
      writer.addAttribute("label", placement.getLabel());
    }
    if(placement.getLinkUrl()!=null) {
      writer.addAttribute("linkUrl", placement.getLinkUrl());
    }
    if(placement.getLinkText()!=null) {
      writer.addAttribute("linkText", placement.getLinkText());
    }
    if(placement.getImageUrl()!=null) {
      writer.addAttribute("imageUrl", placement.getImageUrl());
    }
    // Markup is written as element text rather than as an attribute, so it can hold longer
    // content.
    if(placement.getMarkup()!=null) {
      writer.startNode("markup");
      writer.setValue(placement.getMarkup());
      writer.endNode();
    }
  }

  @Override
  public QueryPlacement unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    QueryPlacement placement = new QueryPlacement();
    // getAttribute returns null for an absent attribute, which matches marshal skipping null
    // fields.
    placement.setLabel(reader.getAttribute("label"));
    placement.setLinkUrl(reader.getAttribute("linkUrl"));
    placement.setLinkText(reader.getAttribute("linkText"));
    placement.setImageUrl(reader.getAttribute("imageUrl"));

    // Only markup children are read and any other children are stepped over. If markup appears
    // more than once, the last value wins.
    while(reader.hasMoreChildren()) {
      reader.moveDown();
      if("markup".equals(reader.getNodeName())) {
        placement.setMarkup(reader.getValue());
      }
      reader.moveUp();
    }
    return placement;
  }

}
