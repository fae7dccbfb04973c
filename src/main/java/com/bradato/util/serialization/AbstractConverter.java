package com.bradato.util.serialization;

import com.bradato.sdk.BradatoRemoteException;
import com.bradato.sdk.error.KernelError;
import com.bradato.util.BradatoLogger;
import com.bradato.util.DateUtils;
import com.bradato.util.ModelStringUtils;
import com.bradato.util.ObjectUtils;
import com.bradato.util.StringUtils;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.lang.reflect.Array;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base class for our custom converters.
 */
public abstract class AbstractConverter implements Converter{
  private final static BradatoLogger log = BradatoLogger.getLogger(AbstractConverter.class);
 
  /**
   * Node name that marks a null array, list or element. Writers that use the literal "null" and
   * readers that compare against this constant must keep the same string.
   */
  public final static String NULL = "null";
  
  /**
   * Starts out null. setMapper must be called before any instance helper that resolves aliases, or
   * they fail with a NullPointerException. These are marshalProperties for non-scalar values,
   * unmarshalPropertyValue, marshalNode, unmarshalNode, writeThrowable and readThrowable.
   */
  protected Mapper mapper = null;

  public void setMapper(Mapper m) {
    mapper = m;
  }
  
  /**
   * Handles the marshalling of a properties map including the code for checking for null maps.
   * 
   * @param writer
   *          the writer
   * @param context
   *          the marshalling context
   * @param node
   *          the node name to use when writing the start and end tags
   * @param properties
   *          the properties map
   */
  public void marshalProperties(HierarchicalStreamWriter writer, MarshallingContext context, String node, Map<String, Object> properties) {
    // An empty map writes no property nodes, the same as a null map, so a reader cannot tell the
    // two apart.
    if (properties != null && properties.size() != 0) {
      marshalProperties(writer, context, node, properties.entrySet().iterator());
    }
  }
  
  /**
   * Handles the marshalling of a properties. The node name of each property will be set to the node param and will have
   * two attributes: name and value. The name will be set to the map key and the value will be set to the map value.
   * 
   * @param writer
   *          the writer
   * @param context
   *          the marshalling context
   * @param node
   *          the node name to use when writing the start and end tags
   * @param iter
   *          an iterator for the entrySet of the map being written.
   */
  public void marshalProperties(HierarchicalStreamWriter writer, MarshallingContext context, String node, Iterator<Map.Entry<String, Object>> iter) {
    if (iter != null) {
      while (iter.hasNext()) {
        Map.Entry<String, Object> entry = iter.next();
        writer.startNode(node);
        writer.addAttribute("name", entry.getKey());
        Object value = entry.getValue();
        // A null value leaves a node with only a name attribute. unmarshalPropertyValue then finds
        // neither a value attribute nor a child, and puts null back under that key.
        if (value != null) {
          // Strings carry no type attribute, which is how unmarshalPropertyValue recognises a
          // String. Only the five boxed types below get a type tag. Anything else, including Short
          // and Byte, goes through the nested-node branch.
          if (value instanceof String) {
            writer.addAttribute("value", value.toString());
          } else if (value instanceof Integer) {
            writer.addAttribute("type", "int");
            writer.addAttribute("value", value.toString());
          } else if (value instanceof Long) {
            writer.addAttribute("type", "long");
            writer.addAttribute("value", value.toString());
          } else if (value instanceof Double) {
            writer.addAttribute("type", "double");
            writer.addAttribute("value", value.toString());
          } else if (value instanceof Float) {
            writer.addAttribute("type", "float");
            writer.addAttribute("value", value.toString());
          } else if (value instanceof Boolean) {
            writer.addAttribute("type", "boolean");
            writer.addAttribute("value", value.toString());
          } else {
            // The child node is named by the mapper's alias for the runtime class, and the reader
            // turns that name back into a class with realClass.
            writer.startNode(mapper.serializedClass(value.getClass()));
            context.convertAnother(value);
            writer.endNode();
          }
        }
        writer.endNode();
      }
    }
  }

  /**
   * Reads a properties from the map. Assumes that the current reader position is pointing at a properties Map node.
   * 
   * @param properties
   *          the properties Map
   * @param reader
   *          the reader
   * @param context
   *          the unmarshalling context
   */
  public void unmarshalProperties(Map<String, Object> properties, HierarchicalStreamReader reader, UnmarshallingContext context) {
    // Each child is one property node. The reader must end each one on the level where it started,
    // so the next moveDown reaches the sibling.
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      unmarshalProperty(properties, reader, context);
      reader.moveUp();
    }
  }
  
  /**
   * Returns the name of the property.
   * 
   * @param reader
   *          the reader
   * @return the name
   */
  public String unmarshalPropertyName(HierarchicalStreamReader reader) {
    return reader.getAttribute("name");
  }
  
  /**
   * Returns the value of the property.
   * 
   * @param reader
   *          the reader
   * @param context
   *          the unmarshalling context
   * @return the value
   */
  public Object unmarshalPropertyValue(HierarchicalStreamReader reader, UnmarshallingContext context) {
    // A value attribute means a scalar, and only without one is a nested child read. A type that
    // is missing or not one of the five known names yields the raw String.
    String value = reader.getAttribute("value");
    if (value != null) {
      String type = reader.getAttribute("type");
      if (type == null) {
        return value;
      } else {
        // Lowercased so that "INT" or "Int" also match.
        type = type.toLowerCase();
        if (type.equals("int")) {
          // A value that does not parse for its type, such as type int with value "abc", throws
          // NumberFormatException. Unlike the getAttribute helpers, there is no fallback.
          return Integer.valueOf(value);
        } else if (type.equals("long")) {
          return Long.valueOf(value);
        } else if (type.equals("double")) {
          return Double.valueOf(value);
        } else if (type.equals("float")) {
          return Float.valueOf(value);
        } else if (type.equals("boolean")) {
          return Boolean.valueOf(value);
        } else {
          return value;
        }
      }
    }
    if (reader.hasMoreChildren()) {
      reader.moveDown();
      try {
        return context.convertAnother(null, mapper.realClass(reader.getNodeName()));
      } finally {
        // Runs in finally so the reader climbs back to the property node whether or not the
        // conversion throws.
        reader.moveUp();
      }
    }
    // Neither a value attribute nor a child means the property was written with a null value.
    return null;
  }
  
  /**
   * Reads a property from a property name/value pair. Assumes that the current reader position is pointing at a property
   * node.
   * 
   * @param properties
   *          the Map of properties that will be filled in with the next property.
   * @param reader
   *          the reader
   * @param context
   *          the unmarshalling context
   */
  public void unmarshalProperty(Map<String, Object> properties, HierarchicalStreamReader reader, UnmarshallingContext context) {
    String key = unmarshalPropertyName(reader);
    Object value = unmarshalPropertyValue(reader, context);
    // A repeated name overwrites the earlier entry, so the last one read wins.
    properties.put(key, value);
  }

  /**
   * Marshals the given value as a node named after its mapped class. Null values are not written.
   * 
   * @param value
   *          the value to marshal
   * @param writer
   *          the writer
   * @param context
   *          the marshalling context
   */
  public static void marshalNode(Object value, HierarchicalStreamWriter writer, MarshallingContext context, Mapper mapper) {
    if (value != null) {
      writer.startNode(getAlias(value, mapper));
      context.convertAnother(value);
      writer.endNode();
    }
  }
  
  /**
   * Marshals the given value as a node named after its mapped class. Null values are not written.
   * 
   * @param value
   *          the value to marshal
   * @param writer
   *          the writer
   * @param context
   *          the marshalling context
   */
  public void marshalNode(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
    if (value != null) {
      writer.startNode(getAlias(value, mapper));
      context.convertAnother(value);
      writer.endNode();
    }
  }

  /**
   * Extracts the current object from the reader.
   * 
   * @param reader
   *          the reader
   * @param context
   *          the unmarshalling context
   * @param type
   *          the expected class type
   * @return the current object
   */
  @SuppressWarnings("unchecked")
  public <T> T unmarshalNode(HierarchicalStreamReader reader, UnmarshallingContext context, Class<T> type) {
    // The class comes from the node's class attribute if present, otherwise from its node name.
    // type only drives the unchecked cast, so a mismatch shows up as a ClassCastException in the
    // caller.
    return (T) context.convertAnother(null, getClass(reader, mapper));
  }

  /**
   * Extracts the current object from the reader.
   * 
   * @param current
   *          the current object in case of updating object
   * @param reader
   *          the reader
   * @param context
   *          the unmarshalling context
   * @param type
   *          the expected class type
   * @return the current object
   */
  @SuppressWarnings("unchecked")
  public <T> T unmarshalNode(Object current, HierarchicalStreamReader reader, UnmarshallingContext context, Class<T> type) {
    return (T) context.convertAnother(current, getClass(reader, mapper));
  }

  /**
   * Extracts the current object from the reader.
   * 
   * @param reader
   *          the reader
   * @param context
   *          the unmarshalling context
   * @param type
   *          the expected class type
   * @return the current object
   */
  @SuppressWarnings("unchecked")
  public static <T> T unmarshalNode(HierarchicalStreamReader reader, UnmarshallingContext context, Mapper mapper, Class<T> type) {
    return (T) context.convertAnother(null, getClass(reader, mapper));
  }

  /**
   * Extracts the current object from the reader.
   * 
   * @param current
   *          the current object in case of updating object
   * @param reader
   *          the reader
   * @param context
   *          the unmarshalling context
   * @param type
   *          the expected class type
   * @return the current object
   */
  @SuppressWarnings("unchecked")
  public static <T> T unmarshalNode(Object current, HierarchicalStreamReader reader, UnmarshallingContext context, Mapper mapper, Class<T> type) {
    return (T) context.convertAnother(current, getClass(reader, mapper));
  }

  /**
   * A null array writes an empty "null" node in place of name, which unmarshalIntArray maps back
   * to null.
   */
  public static void marshalIntArray(HierarchicalStreamWriter writer, MarshallingContext context, String name, int[] array) {
    if (array == null) {
      writer.startNode("null");
      writer.endNode();
    } else {
      marshalIntArray(writer, context, name, array, 0,  array.length);
    }
  }

  
  public static void marshalIntArray(HierarchicalStreamWriter writer, MarshallingContext context, String name, int[] array, int start, int count) {
    if (array == null) {
      writer.startNode("null");
      writer.endNode();
    } else {
      writer.startNode(name);
      // size records count, not array.length. For example, a 10-element array written with start 2
      // and count 3 gets size 3.
      writer.addAttribute("size", Integer.toString(count));
      writer.setValue(ModelStringUtils.join(array, ',', start, count));
      writer.endNode();
    }
    
  }
  
  public static int[] unmarshalIntArray(HierarchicalStreamReader reader, UnmarshallingContext context) {
    if (NULL.equals(reader.getNodeName())) {
      return null;
    }

    // A non-null node must carry size. A missing or non-numeric size throws NumberFormatException.
    int size = Integer.parseInt(reader.getAttribute("size"));
    return StringUtils.splitIntArray(reader.getValue(), ',', size);
  }
  

  /**
   * Marshals an array of objects.
   * 
   * @param writer
   *          the writer
   * @param context
   *          the marshalling context
   * @param name
   *          the name of the node for the parent of the array elements.
   * @param array
   *          the array
   */
  public static <T> void marshalArray(HierarchicalStreamWriter writer, MarshallingContext context, Mapper mapper, String name, T[] array) {
    if (array == null) {
      writer.startNode("null");
      writer.endNode();
    } else {
      marshalArray(writer, context, mapper, name, array, 0, array.length);
    }
  }

  /**
   * Marshals an array of objects.
   * 
   * @param writer
   *          the writer
   * @param context
   *          the marshalling context
   * @param name
   *          the name of the node for the parent of the array elements.
   * @param array
   *          the array
   * @param start
   *          the first value of the array to marshal
   * @param count
   *          the number of elements to marshal
   */
  public static <T> void marshalArray(HierarchicalStreamWriter writer, MarshallingContext context, Mapper mapper, String name, T[] array, int start, int count) {
    // start + count must not exceed array.length. Otherwise array[i] throws
    // ArrayIndexOutOfBoundsException partway through, after the opening node has been written.
    if (array == null) {
      writer.startNode("null");
      writer.endNode();
    } else {
      writer.startNode(name);
      writer.addAttribute("size", Integer.toString(count));
      int end = start + count;
      for (int i = start; i < end; i++) {
        T element = array[i];
        // A null element gets a placeholder node so that element positions and the size count stay
        // aligned when reading.
        if (element == null) {
          writer.startNode("null");
          writer.endNode();
        } else {
          writer.startNode(getAlias(element, mapper));
          context.convertAnother(element);
          writer.endNode();
        }
      }
      writer.endNode();
    }
  }

  /**
   * Reads an array of objects.
   * 
   * @param reader
   *          the reader
   * @param context
   *          the unmarshalling context
   * @param type
   *          the type of array being read.
   * @return the array, or null if a null node was written
   */
  @SuppressWarnings("unchecked")
  public static <T> T[] unmarshalArray(HierarchicalStreamReader reader, UnmarshallingContext context, Mapper mapper, Class<T> type) {
    if (NULL.equals(reader.getNodeName())) {
      return null;
    }
    // size fixes the array length, and the loop reads exactly that many children: one per element,
    // null placeholders included.
    T[] value = (T[]) Array.newInstance(type, Integer.parseInt(reader.getAttribute("size")));
    for (int i = 0; i < value.length; i++) {
      reader.moveDown();
      String nodeName = reader.getNodeName();
      if (NULL.equals(nodeName)) {
        value[i] = null;
      } else {
        // The element class comes from the child's node name, which is the alias marshalArray
        // wrote.
        value[i] = (T) context.convertAnother(value, getClass(mapper, nodeName));
      }
      reader.moveUp();
    }
    return value;
  }

  /**
   * Marshals a section of a 2D object array. The available elements of the 2D array are divided into rows. This writes
   * out each available row (at a higher level structurally than the arrays of actual elements will be written as
   * children of the parent node with the node name given by childName.)
   * 
   * @param writer
   *          the writer
   * @param context
   *          the marshalling context
   * @param parentName
   *          the name to use for the wrapper node for the array
   * @param childName
   *          the name to give to the nodes of in the 1D arrays that make up the rows array
   * @param array
   *          the array to write
   * @param start
   *          the first row to write
   * @param count
   *          the number of rows to write.
   */
  public static <T> void marshalArray2D(HierarchicalStreamWriter writer, MarshallingContext context, Mapper mapper, String parentName, String childName, T[][] array, int start, int count) {
    if (array == null) {
      writer.startNode("null");
      writer.endNode();
    } else {
      // start and count select rows, not elements. Each row is written whole by marshalArray under
      // childName, and a null row becomes a "null" node.
      writer.startNode(parentName);
      writer.addAttribute("size", Integer.toString(count));
      int end = start + count;
      for (int i = start; i < end; i++) {
        marshalArray(writer, context, mapper, childName, array[i]);
      }
      writer.endNode();
    }
  }

  /**
   * Reads the rows of a 2D array. This returns an object array where each element is the reader array of one row of
   * data. The objects contained in each row are of the given type.
   * 
   * @param reader
   * @param context
   * @param type
   * @param array
   * @return the rows, or null if a null node was written
   */
  @SuppressWarnings("unchecked")
  public static <T> T[][] unmarshalArray2D(HierarchicalStreamReader reader, UnmarshallingContext context, Mapper mapper, Class<T> type, T[][] array) {
    if (NULL.equals(reader.getNodeName())) {
      return null;
    }

    int size = Integer.parseInt(reader.getAttribute("size"));
    List<T[]> value = new ArrayList<T[]>(size);
    for (int i = 0; i < size; i++) {
      reader.moveDown();
      value.add(unmarshalArray(reader, context, mapper, type));
      reader.moveUp();
    }
    // toArray fills array when it has room for all rows and otherwise allocates a new array of the
    // same runtime type. array must not be null.
    return value.toArray(array);
  }

  /**
   * Marshals a list of objects.
   * 
   * @param writer
   *          the writer
   * @param context
   *          the marshalling context
   * @param name
   *          the name to use for the parent node of the list
   * @param list
   *          the list to marshal
   */
  public static <T> void marshalList(HierarchicalStreamWriter writer, MarshallingContext context, Mapper mapper, String name, List<T> list) {
    if (list == null) {
      writer.startNode(NULL);
      writer.endNode();
    } else {
      writer.startNode(name);
      // On reading, size only presizes the list, and every child present is read.
      writer.addAttribute("size", Integer.toString(list.size()));
      for (T element : list) {
        if (element == null) {
          writer.startNode(NULL);
          writer.endNode();
        } else {
          writer.startNode(getAlias(element, mapper));
          context.convertAnother(element);
          writer.endNode();
        }
      }
      writer.endNode();
    }
  }

  /**
   * Reads a list of objects.
   * 
   * @param reader
   *          the reader
   * @param context
   *          the unmarshalling context
   * @param type
   *          the type of elements in the list
   * @return list of values
   */
  @SuppressWarnings("unchecked")
  public static <T> List<T> unmarshalList(HierarchicalStreamReader reader, UnmarshallingContext context, Mapper mapper, Class<T> type) {
    if (NULL.equals(reader.getNodeName())) {
      return null;
    }
    // A missing size attribute still throws NumberFormatException, even though the value is used
    // only as capacity.
    List<T> value = new ArrayList<T>(Integer.parseInt(reader.getAttribute("size")));
    // Unlike unmarshalArray, the element count here comes from the children present, not from
    // size.
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      String nodeName = reader.getNodeName();
      if (NULL.equals(nodeName)) {
        value.add(null);
      } else {
        value.add((T) context.convertAnother(value, getClass(mapper, nodeName)));
      }
      reader.moveUp();
    }
    return value;
  }

  /**
   * Writes a throwable.
   * 
   * @param writer
   *          the writer
   * @param context
   *          the marshalling context
   * @param name
   *          the name to give to this node
   * @param value
   *          the throwable to be written
   */
  public void writeThrowable(HierarchicalStreamWriter writer, MarshallingContext context, String name, Throwable value) {
    if (value != null) {
      // XStream can't write the JDK's own exceptions by reflection on Java 17, so they travel as
      // the BradatoRemoteExceptions that stand in for them.
      Throwable remote = BradatoRemoteException.toRemoteException(value);
      writer.startNode(name);
      // The class attribute carries the alias so that readThrowable can resolve the concrete type,
      // while the node name stays the caller's name.
      writer.addAttribute("class", getAlias(remote, this.mapper));
      context.convertAnother(remote);
      writer.endNode();
    }
  }

  /**
   * Read a throwable.
   * 
   * @param reader
   *          the reader
   * @param context
   *          the unmarshalling context
   * @return the next throwable in the input stream
   */
  public Throwable readThrowable(HierarchicalStreamReader reader, UnmarshallingContext context, Object current) {
    String alias = reader.getAttribute("class");
    if (alias == null) {
      // Without a class attribute, the context is asked for a plain Throwable.
      return (Throwable) context.convertAnother(current, Throwable.class);
    }
    return (Throwable) context.convertAnother(current, getClass(mapper, alias));
  }

  /**
   * Write a sub-element.
   * 
   * @param writer
   *          the writer
   * @param context
   *          the marshalling context
   * @param name
   *          the name to give to this node
   * @param value
   *          the value to be written
   */
  public void writeSubObject(HierarchicalStreamWriter writer, MarshallingContext context, String name, Object value) {
    if (value != null) {
      writer.startNode(name);
      context.convertAnother(value);
      writer.endNode();
    }
  }
  
  /**
   * Write a sub-element.
   * 
   * @param writer
   *          the writer
   * @param context
   *          the marshalling context
   * @param value
   *          the value to be written
   */
  public static void writeSubObject(HierarchicalStreamWriter writer, MarshallingContext context, Object value) {
    // No wrapper node is written. The caller must already have started the node that receives the
    // value's content.
    if (value == null)
      return;
    context.convertAnother(value);
  }

  /**
   * Read a sub-element.
   * 
   * @param reader
   *          the reader
   * @param context
   *          the unmarshalling context
   * @return the next sub-object in the input stream
   */
  @SuppressWarnings("unchecked")
  public static <T> T readSubObject(HierarchicalStreamReader reader, UnmarshallingContext context, Object current, Class<T> clazz) {
    return (T) context.convertAnother(current, clazz);
  }

  

  /**
   * Read a list, presumes that reader is currently on the list object
   * @param reader
   *          the reader
   * @param context
   *          the unmarshalling context
   * @return the list of strings.
   */
  @SuppressWarnings("unchecked")
  public static List<String> readList(HierarchicalStreamReader reader, UnmarshallingContext context) {
    // Unchecked cast: elements are whatever the list content deserialises to, and they are not
    // checked to be Strings.
    return (List<String>) context.convertAnother(null, List.class);
  }


  /**
   * Get name for mapped class.
   * 
   * @param value
   *          the value whose class is to be mapped
   * @return the mapped name
   */
  public static String getAlias(Object value, Mapper m) {
    // value must not be null.
    return m.serializedClass(value.getClass());
  }
  
  /**
   * Get name for class.
   * 
   * @param clazz
   *          the class to map
   * @return the mapped name
   */
  public static String getAlias(Class<?> clazz, Mapper m) {
    return m.serializedClass(clazz);
  }
  
  public static Class<?> getClass(Mapper m, String alias) {
    if (alias == null)  {
      // A missing alias maps to Object.class rather than failing.
      return Object.class;
    }
    return m.realClass(alias);
  }
  
  public static Class<?> getClass(HierarchicalStreamReader reader, Mapper m) {
    String className = null;
    try {
      // The class attribute takes precedence over the node name, so a node named after a field can
      // still state its concrete type.
      className = reader.getAttribute("class");
      if (className != null) {
        return m.realClass(className);
      }
      return m.realClass(reader.getNodeName());
    } catch (RuntimeException re) {
     // Logs both names for diagnosis, then rethrows unchanged, so callers still see the failure.
     log.error(KernelError.DESERIALIZATION_ERROR, re, "Failed to find class mapping for element %s, class attribute %s", reader.getNodeName(),className);
     throw re;
    }
  }

  public static String getClassName(HierarchicalStreamReader reader) {
    String className = reader.getAttribute("class");
    if (className != null) {
      return className;
    }
    // Same precedence as getClass, but returns the raw alias without mapping it.
    return reader.getNodeName();
  }

  public static String getAttribute(HierarchicalStreamReader reader, String attribute, String defaultValue) {
    String value = reader.getAttribute(attribute);
    return value == null ? defaultValue : value;
  }
  
  /**
   * Writes an attribute.
   * @param writer
   * @param attribute
   * @param value
   */
  public static void addAttribute(HierarchicalStreamWriter writer, String attribute, Object value) {
    if (value != null) {
      // Overloads are picked at compile time, so a Date typed as Object arrives here. It is sent
      // to the Date overload so it uses the pattern that getAttribute(Date) parses.
      if (value instanceof Date) {
        addAttribute(writer, attribute, (Date) value);
      } else {
        writer.addAttribute(attribute, value.toString());
      }
    }
  }
  
  public static void addAttribute(HierarchicalStreamWriter writer, String attribute, Boolean value) {
    if (value != null) {
      writer.addAttribute(attribute, value.toString());
    }
  }

  public static void addAttribute(HierarchicalStreamWriter writer, String attribute, Integer value) {
    if (value != null) {
      writer.addAttribute(attribute, value.toString());
    }
  }

  public static void addAttribute(HierarchicalStreamWriter writer, String attribute, String value) {
    if (value != null) {
      writer.addAttribute(attribute, value);
    }
  }

  /**
   * Read a Enum attribute. See Enum.toString().
   * @param reader
   * @param attribute
   * @param defaultValue
   *          the default whose toString() is returned when the attribute is missing.
   * @return the attribute value or the default's string form
   */
  public static String getAttribute(HierarchicalStreamReader reader, String attribute, Enum<?> defaultValue) {
    String value = reader.getAttribute(attribute);
    String defaultValueString = defaultValue == null ? null : defaultValue.toString();
    // Returns a String, which the caller converts to the enum.
    return value == null ? defaultValueString : value;
  }

  public static void addAttribute(HierarchicalStreamWriter writer, String attribute, Class<?> value) {
    if (value != null) {
      writer.addAttribute(attribute, value.getName());
    }
  }

  public static Class<?> getAttribute(HierarchicalStreamReader reader, String attribute, Class<?> defaultValue) {
    String value = reader.getAttribute(attribute);
    if (value != null) {
      try {
        return Class.forName(value);
      } catch (ClassNotFoundException e) {
        // An unknown class name falls back to the default instead of throwing.
        return defaultValue;
      }
    }
    return defaultValue;
  }

  public static boolean getAttribute(HierarchicalStreamReader reader, String attribute, boolean defaultValue) {
    String value = reader.getAttribute(attribute);
    if (value != null) {
      return ObjectUtils.toBooleanValue(value, defaultValue);
    }
    return defaultValue;
  }

  public static void addAttribute(HierarchicalStreamWriter writer, String attribute, long value) {
    // Always written, since a primitive has no null.
    writer.addAttribute(attribute, Long.toString(value));
  }
  
  public static long getAttribute(HierarchicalStreamReader reader, String attribute, long defaultValue) {
    try {
      String value = reader.getAttribute(attribute);
      if (value == null) {
        return defaultValue;
      }
      return Long.parseLong(value);
    } catch (NumberFormatException e) {
      // Unparseable text returns the default silently, as in the other numeric readers.
      return defaultValue;
    }
  }
  
  public static void addAttribute(HierarchicalStreamWriter writer, String attribute, int value) {
    writer.addAttribute(attribute, Integer.toString(value));
  }
  
  public static int getAttribute(HierarchicalStreamReader reader, String attribute, int defaultValue) {
    try {
      String value = reader.getAttribute(attribute);
      if (value == null) {
        return defaultValue;
      }
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static Integer getAttribute(HierarchicalStreamReader reader, String attribute, Integer defaultValue) {
    try {
      String value = reader.getAttribute(attribute);
      if (value == null) {
        return defaultValue;
      }
      return Integer.valueOf(value);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static void addAttribute(HierarchicalStreamWriter writer, String attribute, int[] value) {
    if (value != null) {
      writer.addAttribute(attribute, ModelStringUtils.join(value, ',', value.length));
    }
  }

  public static void addAttribute(HierarchicalStreamWriter writer, String attribute, int[] value, int count) {
    if (value != null) {
      writer.addAttribute(attribute, ModelStringUtils.join(value, ',', count));
    }
  }

  public static int[] getAttribute(HierarchicalStreamReader reader, String attribute, int[] defaultValue) {
    try {
      String value = reader.getAttribute(attribute);
      if (value == null) {
        return defaultValue;
      }
      // For example, "3,5,8" gives {3, 5, 8}. An empty attribute yields the default. One bad
      // entry, including one with surrounding spaces, makes the whole result the default.
      String[] values = value.split(",");
      if (values.length>0 && values[0].trim().length() > 0) {
        int[] routing = new int[values.length];
        for (int i = 0; i < routing.length; i++) {
          routing[i] = Integer.parseInt(values[i]);
        } 
        return routing;
      }
      return defaultValue;
    } catch (NumberFormatException e) {
      return defaultValue;
    } 
  }

  public static void addAttribute(HierarchicalStreamWriter writer, String attribute, String[] value) {
    if (value != null) {
      writer.addAttribute(attribute, StringUtils.join(value, ","));
    } 
  }

  public static String[] getAttribute(HierarchicalStreamReader reader, String attribute, String[] defaultValue) {
    // An element that contains a comma comes back split in two, and split drops trailing empty
    // elements.
    String value = reader.getAttribute(attribute);
    if (value == null) {
      return defaultValue;
    }
    // An empty array is written as an empty string.
    return value.isEmpty() ? new String[0] : value.split(",");
  }

  public static Boolean getAttribute(HierarchicalStreamReader reader, String attribute, Boolean defaultValue) {
    // Whenever parseBoolean yields null, the default is returned.
    Boolean value = ObjectUtils.parseBoolean(reader.getAttribute(attribute));
    return value == null ? defaultValue : value;
  }

  public static float getAttribute(HierarchicalStreamReader reader, String attribute, float defaultValue) {
    try {
      String value = reader.getAttribute(attribute);
      if (value == null) {
        return defaultValue;
      }
      return Float.parseFloat(value);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static double getAttribute(HierarchicalStreamReader reader, String attribute, double defaultValue) {
    try {
      String value = reader.getAttribute(attribute);
      if (value == null) {
        return defaultValue;
      }
      return Double.parseDouble(value);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }
  
  public static Date getAttribute(HierarchicalStreamReader reader, String attribute, Date defaultValue) {
    String value = reader.getAttribute(attribute);
    if (value != null) {
      try {
        // Same pattern and zone that addAttribute(Date) writes, milliseconds included. Text in any
        // other form returns the default.
        return DateUtils.parseDate(value, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", DateUtils.UTC);
      } catch (ParseException e) {
        return defaultValue;
      }
    }
    return defaultValue;
  }
  
  public static void addAttribute(HierarchicalStreamWriter writer, String attribute, Date value) {
    if (value != null) {
      writer.addAttribute(attribute, DateUtils.formatDate(value, "yyyy-MM-dd'T'HH:mm:ss.SSSZ", DateUtils.UTC));
    }
  }

  
  public static Locale getAttribute(HierarchicalStreamReader reader, String attribute, Locale defaultValue) {
    String value = reader.getAttribute(attribute);
    if (value!=null) {
      try {
        // Parses the toString form (language_COUNTRY_variant) that addAttribute writes.
        return org.apache.commons.lang.LocaleUtils.toLocale(value);
      } catch (RuntimeException e) {
        return defaultValue;
      }
    }
    return defaultValue;
  }

  public static void addAttribute(HierarchicalStreamWriter writer, String attribute, Locale value) {
    if (value != null) {
      writer.addAttribute(attribute, value.toString());
    }
  }
  
}
