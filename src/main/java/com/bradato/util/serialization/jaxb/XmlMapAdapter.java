package com.bradato.util.serialization.jaxb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Support adapter for un/marshalling maps.  This must currently be explicitly added to config using the
 * {@link javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter} annotation.
 */
public class XmlMapAdapter extends XmlAdapter<XmlMapAdapter.NameValuePairList, Map<?, ?>> {

  /* (non-Javadoc)
   * @see javax.xml.bind.annotation.adapters.XmlAdapter#marshal(java.lang.Object)
   */
  @Override
  public NameValuePairList marshal(Map<?, ?> v) {
    // A null map yields an empty list, so it unmarshals as an empty map, not null.
    return new NameValuePairList(v);
  }

  /* (non-Javadoc)
   * @see javax.xml.bind.annotation.adapters.XmlAdapter#unmarshal(java.lang.Object)
   */
  @Override
  public Map<?, ?> unmarshal(NameValuePairList v) {
    return v.toMap();
  }

  @XmlRootElement(name = "map")
  public static final class NameValuePairList {
    /**
     * The public field name "entry" becomes the element name of each pair in XML.
     */
    public List<NameValuePair> entry = new ArrayList<>();

    private NameValuePairList() {
      // Used by JAXB
    }

    private NameValuePairList(Map<?, ?> map) {
      if (map == null) {
        return;
      }
      // Pairs follow the map's iteration order.
      for (Map.Entry<?, ?> e : map.entrySet()) {
        NameValuePair newEntry = new NameValuePair();
        newEntry.key = e.getKey();
        newEntry.value = e.getValue();
        entry.add(newEntry);
      }
    }

    private Map<?, ?> toMap() {
      // Duplicate keys in the XML collapse, and the last pair wins.
      Map<Object, Object> res = new HashMap<>();
      for (NameValuePair e : entry) {
        res.put(convert(e.key), convert(e.value));
      }
      return res;
    }

    /**
     * Handle conversion of JAXB "wildcard" ele into an array of strings.
     */
    private Object convert(Object o) {
      // A key or value left by JAXB as a DOM Element becomes a String array built from the text of
      // each child element; text between the children, such as line breaks, is skipped.
      if (o instanceof Element) {
        Element elm = (Element) o;
        NodeList nl = elm.getChildNodes();
        List<String> res = new ArrayList<>();
        for (int i = 0; i < nl.getLength(); i++) {
          Node child = nl.item(i);
          if (child.getNodeType() == Node.ELEMENT_NODE) {
            res.add(child.getTextContent());
          }
        }
        return res.toArray(new String[0]);
      }
      return o;
    }
  }

  /**
   * Key and value are untyped, so JAXB may hand back an Element for them, which convert handles.
   */
  public static final class NameValuePair {
    public Object key;
    public Object value;
  }
}
