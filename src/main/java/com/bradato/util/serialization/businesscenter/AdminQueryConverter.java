/*
 * Converts AdminQuery objects to and from an XStream element tree. `marshal` writes the free-text
 * query as an attribute, then up to four optional child groups: filters, sort, facets and
 * versions. `unmarshal` walks those children by name back into a new AdminQuery. A group is
 * written only when its getter returns non-null. So a null list produces no element, while an
 * empty list produces an empty element that reads back as an empty list.
 */
package com.bradato.util.serialization.businesscenter;

import com.bradato.sdk.businesscenter.AdminQuery;
import com.bradato.sdk.businesscenter.RevisionStatus;
import com.bradato.util.serialization.AbstractConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * An XStream converter for com.bradato.sdk.businesscenter.AdminQuery.
 */
public class AdminQueryConverter extends AbstractConverter {
	/**
	 * Matching uses `equals` on the class, so only AdminQuery itself is claimed, not subclasses of
	 * it.
	 */
	@SuppressWarnings("rawtypes")
  @Override
	public boolean canConvert(Class type) {
		return AdminQuery.class.equals(type);
	}
	
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		AdminQuery query = (AdminQuery) source;
		
		// The query attribute is added before any child node is started, because XStream writers
		// need an element's attributes written before its children.
		if(query.getQuery() != null) {
			writer.addAttribute("query", query.getQuery());
		}
		
		if(query.getFilters() != null) {
			writer.startNode("filters");
			
			// Each filter becomes a field element with an optional name and one value child per
			// non-null value. For example, values {"a", null, "b"} give two value nodes, which
			// read back as a two-element array.
			for(AdminQuery.Filter filter : query.getFilters()) {
				writer.startNode("field");
			
				if(filter.getField() != null) {
					writer.addAttribute("name", filter.getField());
				}
				
				String[] values = filter.getValues();
				if(values != null) {
					for(String value : values) {
						if(value != null) {
							writer.startNode("value");
							writer.setValue(value);
							writer.endNode();
						}
					}
				} 
				
				writer.endNode();
			}
			
			writer.endNode();
		}

		if(query.getSort() != null) {
			writer.startNode("sort");
			
			for(AdminQuery.Sort sort : query.getSort()) {
				writer.startNode("field");
			
				if(sort.getField() != null) {
					writer.addAttribute("name", sort.getField());
				}
				
				// Ascending is always written as the literal "true" or "false". The reader
				// compares with "true", so a missing or differently spelled attribute reads back
				// as descending.
				if(sort.isAscending()) {
				  writer.addAttribute("ascending", "true");
				} else {
					writer.addAttribute("ascending", "false");
				}
				
				writer.endNode();
			}
			
			writer.endNode();
		}

		if(query.getFacets() != null) {
			writer.startNode("facets");
			
			for(AdminQuery.Facet facet : query.getFacets()) {
				writer.startNode("field");
			
				if(facet.getField() != null) {
					writer.addAttribute("name", facet.getField());
				}
				// maxBuckets is always written in decimal, e.g. 10 becomes "10". On read it goes
				// through `Integer.parseInt`, which throws NumberFormatException when the
				// attribute is absent or not numeric.
				writer.addAttribute("maxBuckets", Integer.toString(facet.getMaxBuckets()));
				
				writer.endNode();
			}
			
			writer.endNode();
		}
		
		if(query.getVersion() != null) {
			writer.startNode("versions");
			
			for(RevisionStatus version : query.getVersion()) {
				writer.startNode("version");
				// Versions are written with `toString` and read by upper-casing the text before
				// `valueOf`. The round trip therefore holds only while `toString` yields the
				// constant's name in some letter case.
				writer.setValue(version.toString());
				writer.endNode();
			}
			
			writer.endNode();
		}
	}

	@Override
	public AdminQuery unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		AdminQuery query = new AdminQuery();
		
		// The query attribute must be read now, while the reader is still on the query element;
		// after `moveDown`, `getAttribute` would see the child's attributes instead.
		query.setQuery(reader.getAttribute("query"));
		
		// Each top-level child is matched by node name. A name matching none of the four branches
		// goes straight to the closing `moveUp` and is ignored.
		while(reader.hasMoreChildren()) {
			reader.moveDown();
			String name = reader.getNodeName();

			if(name.equals("filters")) {
				List<AdminQuery.Filter> filters = new ArrayList<AdminQuery.Filter>();
				// The names of the child elements under filters are not checked; every child is
				// taken as a field whose own children are values.
				while(reader.hasMoreChildren()) {
					reader.moveDown();
					String filterName = reader.getAttribute("name");
					List<String> values = new ArrayList<String>();
					
					while(reader.hasMoreChildren()) {
						reader.moveDown();
						values.add(reader.getValue());
						reader.moveUp();
					}
					
					// A field element without a name attribute produces a Filter whose name is
					// null.
					filters.add(new AdminQuery.Filter(filterName, values.toArray(new String[values.size()])));
					reader.moveUp();
				}
				query.setFilters(filters);
			} else if(name.equals("sort")) {
				List<AdminQuery.Sort> sort = new ArrayList<AdminQuery.Sort>();
				while(reader.hasMoreChildren()) {
					reader.moveDown();
					String ascending = reader.getAttribute("ascending");
					sort.add(new AdminQuery.Sort(reader.getAttribute("name"), "true".equals(ascending)));
					reader.moveUp();
				}
				query.setSort(sort);
			} else if(name.equals("facets")) {
				List<AdminQuery.Facet> facets = new ArrayList<AdminQuery.Facet>();
				while(reader.hasMoreChildren()) {
					reader.moveDown();
					facets.add(new AdminQuery.Facet(reader.getAttribute("name"), Integer.parseInt(reader.getAttribute("maxBuckets"))));
					reader.moveUp();
				}
				query.setFacets(facets);
			} else if(name.equals("versions")) {
				// An EnumSet drops repeated versions and iterates in enum declaration order, not
				// document order.
				Set<RevisionStatus> version = EnumSet.noneOf(RevisionStatus.class);
				while(reader.hasMoreChildren()) {
					reader.moveDown();
					// `valueOf` throws IllegalArgumentException when the upper-cased text names no
					// RevisionStatus constant.
					version.add(RevisionStatus.valueOf(reader.getValue().toUpperCase()));
					reader.moveUp();
				}
				query.setVersion(version);
			}
			
			// This `moveUp` pairs with the `moveDown` at the top of the loop and returns the
			// reader to the query element for the next child.
			reader.moveUp();
		}
		
		return query;
	}
}
