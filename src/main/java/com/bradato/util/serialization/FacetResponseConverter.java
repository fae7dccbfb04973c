/*
 * Converts FacetResponse objects to and from XStream's hierarchical stream form. Scalar properties
 * become attributes on the current node, followed by optional "attributes" and "statistics"
 * children and one "bucket" child per bucket. marshal and unmarshal must agree on these node
 * names, but unmarshal accepts the children in any order and skips names it does not know.
 * Attribute values of any type are written under the mapper's alias for their class and read back
 * by resolving that alias, with a node named "null" standing for a null value. Bucket contents and
 * attribute values are passed to whatever converters the context has registered for them.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.search.facet.FacetBucket;
import com.bradato.sdk.search.facet.FacetResponse;
import com.bradato.sdk.search.facet.FacetStatistics;
import com.bradato.sdk.util.BaseTypesMap;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Map;

/**
 * Converter for serializing FacetResponse.
 */
public class FacetResponseConverter extends AbstractConverter
{
   /**
    * Element name for a facet response node.
    */
   public static final String FACET_RESPONSE = "facetResponse";

   @SuppressWarnings("rawtypes")
   @Override
   public boolean canConvert(Class type) {
      // An exact class match, so subclasses of FacetResponse are not claimed by this converter.
      return FacetResponse.class.equals(type);
   }

   @Override
   public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
   {
      FacetResponse facet = (FacetResponse) source;
      long facetTime = facet.getFacetTime();
      addAttribute(writer, "name", facet.getName());
      addAttribute(writer, "field", facet.getField());
      addAttribute(writer, "displayName", FacetResponse.getDisplayName(facet));
      addAttribute(writer, "count", facet.getTotalCount());
      // A zero or negative time is left out of the output, and unmarshal then restores it as 0.
      if (facetTime > 0)
      {
         addAttribute(writer, "time", facetTime);
      }

      Map<String, Object> attributes = facet.getAttributes();
      // The node is written only for a non-null map; an empty map still produces an empty
      // "attributes" element, which reads back as an empty map rather than null.
      if (attributes != null)
      {
         writer.startNode("attributes");
         for (Map.Entry<String, Object> entry : attributes.entrySet())
         {
            // Null values are written as a node named "null" carrying only the key
            if (entry.getValue() == null)
            {
               writer.startNode("null");
               writer.addAttribute("name", entry.getKey());
               writer.endNode();
            }
            else
            {
               // The element name is the alias of the value's runtime class, so unmarshal can
               // rebuild the value's type with mapper.realClass; the map key travels in the "name"
               // attribute.
               writer.startNode(mapper.serializedClass(entry.getValue().getClass()));
               writer.addAttribute("name", entry.getKey());
               context.convertAnother(entry.getValue());
               writer.endNode();
            }
         }
         writer.endNode();
      }

      FacetStatistics statistics = facet.getStatistics();
      if (statistics != null)
      {
         writer.startNode("statistics");
         addAttribute(writer, "count", statistics.getCount());
         // min and max are optional and are left out when null, while count, sum and sumOfSquares
         // are always written.
         if (statistics.getMin() != null)
         {
            addAttribute(writer, "min", statistics.getMin());
         }
         if (statistics.getMax() != null)
         {
            addAttribute(writer, "max", statistics.getMax());
         }

         addAttribute(writer, "sum", statistics.getSum());
         addAttribute(writer, "sumOfSquares", statistics.getSumOfSquares());

         writer.endNode();
      }

      // FacetResponse iterates over its buckets; each one gets its own "bucket" element, and
      // unmarshal adds buckets in the order it meets them.
      for (FacetBucket bucket : facet)
      {
         writer.startNode("bucket");
         context.convertAnother(bucket);
         writer.endNode();
      }
   }

   @Override
   public FacetResponse unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
   {
      // The root attributes must be read before moving down into any child, because the reader
      // only exposes the attributes of the node it is currently on.
      FacetResponse facet = new FacetResponse(reader.getAttribute("name"));
      facet.setField(reader.getAttribute("field"));
      facet.setDisplayName(reader.getAttribute("displayName"));
      // A missing time or count falls back to 0.
      facet.setFacetTime(getAttribute(reader, "time", 0L));
      facet.setTotalCount(getAttribute(reader, "count", 0L));

      while (reader.hasMoreChildren())
      {
         reader.moveDown();

         if ("statistics".equals(reader.getNodeName()))
         {
            FacetStatistics stats = new FacetStatistics();
            stats.setCount(getAttribute(reader, "count", 0L));
            stats.setMin(parseNumber(reader.getAttribute("min")));
            stats.setMax(parseNumber(reader.getAttribute("max")));
            stats.setSum(getAttribute(reader, "sum", 0.0));
            stats.setSumOfSquares(getAttribute(reader, "sumOfSquares", 0.0));

            facet.setStatistics(stats);
         }
         else
         {
            if ("attributes".equals(reader.getNodeName()))
            {
               BaseTypesMap<String,Object> attributes = new BaseTypesMap<>();
               // Walks every typed child of "attributes"; the node name gives the value's class,
               // and the "name" attribute gives its key.
               while (reader.hasMoreChildren())
               {
                  reader.moveDown();
                  String nodeName = reader.getNodeName();
                  String attrName = reader.getAttribute("name");
                  if (nodeName.equals("null"))
                  {
                     attributes.put(attrName, null);
                  }
                  else
                  {
                     attributes.put(attrName, context.convertAnother(null, mapper.realClass(nodeName)));
                  }
                  reader.moveUp();
               }
               facet.setAttributes(attributes);
            }
            else
            {
               if ("bucket".equals(reader.getNodeName()))
               {
                  FacetBucket bucket = (FacetBucket) context.convertAnother(null, FacetBucket.class);
                  facet.add(bucket);
               }
            }
         }
         // Pairs with the moveDown at the top of the loop, so the reader is back on the facet node
         // before it checks for more children.
         reader.moveUp();
      }

      return facet;
   }
   
   /**
    * Returns null when the attribute is absent, and otherwise a Double when the text contains a
    * '.' and a Long when it does not; for example "2.5" gives 2.5 and "7" gives 7L.
    */
   private static Number parseNumber(String value)
   {
      if (value != null)
      {
         if (value.indexOf('.') != -1)
         {
            return Double.parseDouble(value);
         }
         else
         {
            return Long.parseLong(value);
         }
      }
      return null;
   }

}
