/*
 * Serializes a relevancy model to a node whose scalar settings are attributes and whose options,
 * signal types, feature lists and feature weights are child nodes, and rebuilds a model from that
 * layout. Marshal leaves out settings that are still zero, and unmarshal passes the value a
 * freshly built model holds as the fallback for each missing attribute. Unmarshal walks the
 * children in any order, dispatching on node name and stepping over names it does not know, so
 * both methods must agree on every node and attribute name.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.search.relevancy.RelevancyModel;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RelevancyModelConverter extends AbstractConverter {

  /* (non-Javadoc)
   * @see com.thoughtworks.xstream.converters.ConverterMatcher#canConvert(java.lang.Class)
   */
  @Override
  public boolean canConvert(Class type) {
    // Matches the exact class only, so subclasses of RelevancyModel are not handled by this
    // converter.
    return RelevancyModel.class.equals(type);
  }

  /* (non-Javadoc)
   * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
   */
  @Override
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    RelevancyModel model = (RelevancyModel) source;
    
    writer.addAttribute("name", model.getName());
    // The source enum is written in lower case and unmarshal upper-cases it before valueOf, so the
    // round trip depends on the constants' names being all upper case; marshal needs a non-null
    // source here.
    writer.addAttribute("source", model.getSource().toString().toLowerCase());
    
    // Version, lastModified, maxSignalAge and maxHistory are written only when non-zero, and
    // accuracy and publishThreshold only when greater than zero, so a negative accuracy is dropped
    // just like a zero one.
    if (model.getVersion() != 0) {
      writer.addAttribute("version", Long.toString(model.getVersion()));
    }
    
    if (model.getLastModified() != 0) {
      writer.addAttribute("lastModified", Long.toString(model.getLastModified()));
    }
    
    if (model.getAccuracy() > 0.0) {
      writer.addAttribute("accuracy", Double.toString(model.getAccuracy()));
    }
    if (model.getPublishThreshold() > 0.0) {
      writer.addAttribute("publishThreshold", Double.toString(model.getPublishThreshold()));
    }
    
    if (model.getMaxSignalAge() != 0) {
      writer.addAttribute("maxSignalAge", Long.toString(model.getMaxSignalAge()));
    }
    if (model.getMaxHistory() != 0) {
      writer.addAttribute("maxHistory", Integer.toString(model.getMaxHistory()));
    }
    
    // A null options map writes nothing, while an empty one still writes an empty options node;
    // the three string sets below follow the same rule.
    if (model.getOptions() != null) {
      writer.startNode("options");
      for (Map.Entry<String, String> entry : model.getOptions().entrySet()) {
        writer.startNode("option");
        writer.addAttribute("name", entry.getKey());
        writer.addAttribute("value", entry.getValue());
        writer.endNode();
      }
      writer.endNode();
    }
    
    if (model.getSignalTypes() != null) {
      writer.startNode("signalTypes");
      for (String signalType : model.getSignalTypes()) {
        writer.startNode("signalType");
        writer.addAttribute("name", signalType);
        writer.endNode();
      }
      writer.endNode();
    }
    
    if (model.getFeatureWhitelist() != null) {
      writer.startNode("featureWhitelist");
      for (String name : model.getFeatureWhitelist()) {
        writer.startNode("feature");
        writer.addAttribute("name", name);
        writer.endNode();
      }
      writer.endNode();
    }
    
    if (model.getFeatureBlacklist() != null) {
      writer.startNode("featureBlacklist");
      for (String name : model.getFeatureBlacklist()) {
        writer.startNode("feature");
        writer.addAttribute("name", name);
        writer.endNode();
      }
      writer.endNode();
    }

    // The model itself is iterated for its weights, each written as a feature node directly under
    // the model node; the feature nodes of the white and black lists sit one level deeper inside
    // their list nodes, so unmarshal cannot mistake them for weights.
    for (RelevancyModel.FeatureWeight weight : model) {
      writer.startNode("feature");
      writer.addAttribute("name", weight.getFeature());
      writer.addAttribute("weight", Float.toString(weight.getWeight()));
      writer.endNode();
    }
    
  }

  /* (non-Javadoc)
   * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
   */
  @Override
  public RelevancyModel unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    // Built first so that its values can serve as the fallbacks for the attributes read below.
    RelevancyModel model = new RelevancyModel();
    
    model.setName(reader.getAttribute("name"));
    model.setVersion(getAttribute(reader, "version", model.getVersion()));
    model.setLastModified(getAttribute(reader, "lastModified", model.getLastModified()));
    model.setAccuracy(getAttribute(reader, "accuracy", model.getAccuracy()));
    model.setPublishThreshold(getAttribute(reader, "publishThreshold", model.getPublishThreshold()));
    model.setMaxSignalAge(getAttribute(reader, "maxSignalAge", model.getMaxSignalAge()));
    model.setMaxHistory(getAttribute(reader, "maxHistory", model.getMaxHistory()));
    
    String modelSource = reader.getAttribute("source");
    if (modelSource != null) {
      // valueOf throws IllegalArgumentException for a name that matches no constant; an absent
      // source attribute leaves the model's own source untouched.
      model.setSource(RelevancyModel.Source.valueOf(modelSource.toUpperCase()));
    }
    
    while (reader.hasMoreChildren()) {
      reader.moveDown();

      String nodeName = reader.getNodeName();
      if (nodeName.equals("feature")) {
        // A missing weight attribute makes Float.parseFloat throw NullPointerException.
        model.addWeight(reader.getAttribute("name"), Float.parseFloat(reader.getAttribute("weight")));
      } else if (nodeName.equals("options")) {
        // Option children are read without checking their node name, so every child contributes
        // its name and value attributes.
        while (reader.hasMoreChildren()) {
          reader.moveDown();
          model.setOption(reader.getAttribute("name"), reader.getAttribute("value"));
          reader.moveUp();
        }
      } else if (nodeName.equals("featureWhitelist")) {
        // Collected into a HashSet, so duplicate names collapse and document order is lost; the
        // blacklist and signal types are read the same way.
        Set<String> featureWhitelist = new HashSet<String>();
        while (reader.hasMoreChildren()) {
          reader.moveDown();
          featureWhitelist.add(reader.getAttribute("name"));
          reader.moveUp();
        }
        model.setFeatureWhitelist(featureWhitelist);
      } else if (nodeName.equals("featureBlacklist")) {
        Set<String> featureBlacklist = new HashSet<String>();
        while (reader.hasMoreChildren()) {
          reader.moveDown();
          featureBlacklist.add(reader.getAttribute("name"));
          reader.moveUp();
        }
        model.setFeatureBlacklist(featureBlacklist);
      } else if (nodeName.equals("signalTypes")) {
        Set<String> signalTypes = new HashSet<String>();
        while (reader.hasMoreChildren()) {
          reader.moveDown();
          signalTypes.add(reader.getAttribute("name"));
          reader.moveUp();
        }
        model.setSignalTypes(signalTypes);
      }

      // Runs for unknown children too, so the next pass reads a sibling instead of descending
      // further.
      reader.moveUp();
    }
    
    return model;
  }
}
