/*
 * Converts FieldCollapse settings to and from the attributes mode, field, rows and facet, plus one
 * "sort" child per sort entry. marshal leaves out rows when it is 1 and facet when it is true.
 * unmarshal starts from a new FieldCollapse(null) and uses that instance's own values as defaults,
 * so any attribute missing from the input keeps what the constructor set.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.search.FieldCollapse;
import com.bradato.sdk.search.Sort;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Converter for serializing FieldCollapse instances.
 */
public class FieldCollapseConverter extends AbstractConverter {
  @Override
  public boolean canConvert(@SuppressWarnings("rawtypes") Class clazz) {
    return FieldCollapse.class.equals(clazz);
  }

  @Override
  public void marshal(Object val, HierarchicalStreamWriter writer, MarshallingContext context) {
    FieldCollapse collapse = (FieldCollapse) val;
    writer.addAttribute("mode", String.valueOf(collapse.getMode()));
    if (collapse.getField() != null) {
      writer.addAttribute("field", collapse.getField());
    }
    // rows is omitted only when it equals 1; any other count, including 0, is written out.
    if (collapse.getRows() != 1) {
      writer.addAttribute("rows", Integer.toString(collapse.getRows()));
    }
    if (!collapse.isFacet()) {
      writer.addAttribute("facet", "false");
    }
    if (collapse.getSort() != null) {
      for (Sort sort : collapse.getSort()) {
        writer.startNode("sort");
        context.convertAnother(sort);
        writer.endNode();
      }
    }
  }

  @Override
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    FieldCollapse collapse = new FieldCollapse(null);
    
    String mode = reader.getAttribute("mode");
    if (mode != null) {
      // The text is upper-cased before the enum lookup, so "field" and "FIELD" both resolve, while
      // a name that is not a constant makes valueOf throw.
      collapse.setMode(FieldCollapse.Mode.valueOf(mode.toUpperCase()));
    }
    collapse.setField(reader.getAttribute("field"));
      
    // The current value of the new instance serves as the default, so a missing attribute keeps
    // the constructor's value.
    collapse.setRows(this.getAttribute(reader, "rows", collapse.getRows()));
    collapse.setFacet(this.getAttribute(reader, "facet", collapse.isFacet()));
    
    // A sort list is always set, and it is empty when there are no "sort" children, even if
    // marshal wrote none because getSort was null; children with other names are skipped.
    List<Sort> sort = new ArrayList<Sort>();
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      if ("sort".equals(reader.getNodeName())) {
        sort.add((Sort)context.convertAnother(collapse, Sort.class));
      }
      reader.moveUp();
    }
    collapse.setSort(sort);
    
    return collapse;
  }
}
