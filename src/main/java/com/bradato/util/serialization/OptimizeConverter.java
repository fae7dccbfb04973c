/*
 * Converts Optimize messages to and from an XStream hierarchical stream. Marshalling writes
 * commit, mode and backgroundMode as attributes only when they differ from true, OPTIMIZE and
 * DEFAULT. It then passes the shared message fields to marshalMessage and finally writes an
 * optional zones element with one zone child per name. Unmarshalling follows the same order:
 * attributes first, then unmarshalMessage, then a scan of the remaining children for zones.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.ingest.Optimize;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * XStream converter for the Optimize object.
 */
public class OptimizeConverter extends AbstractPlatformMessageConverter {

  @Override
  public boolean canConvert(Class clazz) {
    return Optimize.class.equals(clazz);
  }

  @Override
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    Optimize message = (Optimize) source;
    // Omitting the attribute when commit is true lets a missing attribute mean commit; unmarshal
    // passes true as its default to match.
    if (!message.isCommit()) {
      writer.addAttribute("commit", "false");
    }

    if (message.getMode() != Optimize.OptimizeMode.OPTIMIZE) {
      // Written with the enum's toString and read back with valueOf after upper-casing, so the
      // text must name a constant when upper-cased.
      writer.addAttribute("mode", message.getMode().toString());
    }
    
    if (message.getBackgroundMode() != Optimize.BackgroundMode.DEFAULT) {
      writer.addAttribute("backgroundMode", message.getBackgroundMode().toString());
    }

    marshalMessage(message, writer, context, mapper);
    
    // A null list writes nothing, while an empty list writes an empty zones element. On read, an
    // empty element gives an empty list and a missing one leaves zones unset.
    if (message.getZones() != null) {
      writer.startNode("zones");
      for (String zone : message.getZones()) {
        writer.startNode("zone");
        writer.addAttribute("name", zone);
        writer.endNode();
      }
      writer.endNode();
    }
  }

  @Override
  public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
    Optimize message = new Optimize();
    message.setCommit(getAttribute(reader, "commit", true/*defaultValue*/));
    String mode = reader.getAttribute("mode");
    if (mode != null) {
      // Upper-casing lets lower-case spellings parse; a name matching no constant makes valueOf
      // throw IllegalArgumentException.
      message.setMode(Optimize.OptimizeMode.valueOf(mode.toUpperCase()));
    }
    
    String backgroundMode = reader.getAttribute("backgroundMode");
    if (backgroundMode != null) {
      message.setBackgroundMode(Optimize.BackgroundMode.valueOf(backgroundMode.toUpperCase()));
    }
    
    unmarshalMessage(message, reader, context, mapper);
    
    // This loop only sees the children that remain after unmarshalMessage, and it steps over every
    // node except zones.
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      
      if ("zones".equals(reader.getNodeName())) {
        List<String> zones = new ArrayList<>();
        while (reader.hasMoreChildren()) {
          reader.moveDown();
          // Each child of zones is taken as a zone whatever its node name, and a child without a
          // name attribute adds null.
          zones.add(reader.getAttribute("name"));
          reader.moveUp();
        }
        message.setZones(zones);
      }
      
      // Pairing each moveDown with a moveUp returns the reader to the Optimize node before the
      // next hasMoreChildren check.
      reader.moveUp();
    }
    
    return message;
  }

}
