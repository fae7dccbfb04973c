/*
 * Converts a schema to and from a node holding its name, optional properties, a fields list and
 * optional user-defined field definitions, and offers static helpers for single schema fields and
 * typed attribute values. Marshal writes each field through marshalSchemaField and unmarshal
 * rebuilds each through unmarshalSchemaField, so those two must stay in step on node and attribute
 * names. Boolean attributes are parsed strictly: true, yes, false and no are accepted in any case,
 * and any other value raises an IllegalArgumentException naming the attribute.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.geo.Point;
import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.schema.UserDefinedFieldDef;
import com.bradato.util.DateUtils;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Map;

public class SchemaConverter extends AbstractPlatformMessageConverter {

  private static final String FIELD_NAME_PREFIX_PATTERN = "[\\*\\w]";
  private static final String FIELD_NAME_SUFFIX_PATTERN = "[\\.\\-\\w]*";

  /**
   * The first character must be an asterisk or a word character and the rest may be dots, hyphens
   * or word characters, so "*price" and "a.b-c" match while ".x" does not.
   */
  public static final String LEGAL_FIELD_NAME_PATTERN = FIELD_NAME_PREFIX_PATTERN + FIELD_NAME_SUFFIX_PATTERN;

  @Override
  public boolean canConvert(Class clazz) {
    return Schema.class.equals(clazz);
  }

  @Override
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    Schema schema = (Schema)source;
    writer.addAttribute("name", schema.getName());

    Map<String, String> sProps = schema.getProperties();
    // Properties are written only when the map is non-null and non-empty.
    if (sProps != null && sProps.size() > 0) {
      writer.startNode("properties");
      for (Map.Entry<String, String> entry : sProps.entrySet()) {
        writer.startNode("property");
        writer.addAttribute("name", entry.getKey());
        writer.addAttribute("value", entry.getValue());
        writer.endNode();
      }
      writer.endNode();
    }

    // The fields node is written for every schema, even one with no fields.
    writer.startNode("fields");

    if (schema.getDefaultSearchField() != null) {
      // Attached to the fields node right after it is started and before any field children are
      // written under it.
      writer.addAttribute("default-search-field", schema.getDefaultSearchField());
    }

    Iterator<SchemaField> iter = schema.iterator();
    while (iter.hasNext()) {
      marshalSchemaField("field", iter.next(), writer);
    }
    writer.endNode();

    // A definition whose date resolution or decimal scale equals the default leaves that attribute
    // out; on reading, a missing decimalScale keeps the definition's own value.
    if (schema.containsUserDefinedFields()) {
      writer.startNode("udfs");
      for (UserDefinedFieldDef udf : schema.getUserDefinedFields()) {
        writer.startNode("udf");
        writer.addAttribute("name", udf.getName());
        writer.addAttribute("type", udf.getType().toString().toLowerCase());
        writer.addAttribute("class", udf.getClassName());
        if (udf.getDateResolution() != UserDefinedFieldDef.DEFAULT_DATE_RESOLUTION) {
          writer.addAttribute("dateResolution", udf.getDateResolution().toString().toLowerCase());
        }
        if (udf.getDecimalScale() != UserDefinedFieldDef.DEFAULT_DECIMAL_SCALE) {
          writer.addAttribute("decimalScale", Integer.toString(udf.getDecimalScale()));
        }
        writer.endNode();
      }
      writer.endNode();
    }
  }

  @Override
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    // Passes "default" as the fallback when no name attribute is given.
    String schemaName = getAttribute(reader, "name", "default");
    Schema schema = new Schema(schemaName);

    while (reader.hasMoreChildren()) {
      reader.moveDown();
      if (reader.getNodeName().equals("properties")) {
        while (reader.hasMoreChildren()) {
          reader.moveDown();
          schema.setProperty(reader.getAttribute("name"), reader.getAttribute("value"));
          reader.moveUp();
        }
      } else if (reader.getNodeName().equals("fields")) {
        // Read from the fields node itself before its children are visited; an absent attribute
        // hands null to the schema.
        schema.setDefaultSearchField(reader.getAttribute("default-search-field"));
        while (reader.hasMoreChildren()) {
          reader.moveDown();
          String nodeName = reader.getNodeName();
          // Plain and real-time field nodes are both accepted, and any other child of fields is
          // stepped over.
          if (nodeName.equals("field") || nodeName.equals("realtimeField")) {
            schema.addField(unmarshalSchemaField(reader));
          }
          reader.moveUp();
        }
      } else if (reader.getNodeName().equals("udfs")) {
        while (reader.hasMoreChildren()) {
          reader.moveDown();
          UserDefinedFieldDef udf = new UserDefinedFieldDef();

          udf.setName(reader.getAttribute("name"));
          udf.setType(SchemaField.Type.fromExternal(reader.getAttribute("type")));
          udf.setClassName(reader.getAttribute("class"));
          // When the attribute is absent, null is what gets handed to parseTimeResolution.
          udf.setDateResolution(UserDefinedFieldDef.DEFAULT_DATE_RESOLUTION.parseTimeResolution(reader.getAttribute("dateResolution")));

          String decimalScale = reader.getAttribute("decimalScale");
          if (decimalScale != null) {
            udf.setDecimalScale(Integer.parseInt(decimalScale));
          }

          schema.addUserDefinedField(udf);
          reader.moveUp();
        }
      }
      reader.moveUp();
    }
    return schema;
  }


  /**
   * The AUTO tokenize mode is never written; the lower-case overload below does the same for its
   * AUTO mode.
   */
  private static void addAttribute(HierarchicalStreamWriter writer, String attribute, SchemaField.TokenizeMode value) {
    if (value != SchemaField.TokenizeMode.AUTO) {
      writer.addAttribute(attribute, value.toString().toLowerCase());
    }
  }

  private static void addAttribute(HierarchicalStreamWriter writer, String attribute, SchemaField.LowerCaseMode value) {
    if (value != SchemaField.LowerCaseMode.AUTO) {
      writer.addAttribute(attribute, value.toString().toLowerCase());
    }
  }

  public static void marshalSchemaField(String node, SchemaField field, HierarchicalStreamWriter writer) {
    // Real-time fields always use the realtimeField node name whatever node argument is given, and
    // initSchemaField relies on that name to set the real-time flag again.
    if (field.isRealTime()) {
      writer.startNode("realtimeField");

      addAttribute(writer, "name", field.getName());
      addAttribute(writer, "displayName", field.getDisplayName());
      addAttribute(writer, "multivalue", field.isMultiValue());
      addAttribute(writer, "type", field.getType());
      addAttribute(writer, "default", field.getDefaultValue());
      addAttribute(writer, "indexed", field.isIndexed());
      addAttribute(writer, "stored", field.isStored());
      addAttribute(writer, "sort", field.isSort());
      addAttribute(writer, "tokenize", field.getTokenizeMode());
      addAttribute(writer, "lowercase", field.getLowerCaseMode());
    } else {
      writer.startNode(node);

      addAttribute(writer, "name", field.getName());
      addAttribute(writer, "displayName", field.getDisplayName());
      addAttribute(writer, "type", field.getType());
      addAttribute(writer, "multivalue", field.isMultiValue());
      addAttribute(writer, "default", field.getDefaultValue());
      addAttribute(writer, "indexed", field.isIndexed());
      addAttribute(writer, "stored", field.isStored());
      addAttribute(writer, "sort", field.isSort());
      addAttribute(writer, "tokenize", field.getTokenizeMode());
      addAttribute(writer, "lowercase", field.getLowerCaseMode());
    }

    // Properties go under a properties node and each included field becomes an include-field node
    // after it, all inside the field node that the final endNode closes.
    if (!field.getProperties().isEmpty()) {
      writer.startNode("properties");
      for (Map.Entry<String, String> prop : field.getProperties().entrySet()) {
        writer.startNode("property");
        addAttribute(writer, "name", prop.getKey());
        addAttribute(writer, "value", prop.getValue());
        writer.endNode();
      }
      writer.endNode();
    }

    if (field.getIncludedFieldCount() > 0) {
      Iterator<String> iter = field.iterator();
      while (iter.hasNext()) {
        writer.startNode("include-field");
        addAttribute(writer, "name", iter.next());
        writer.endNode();
      }
    }
    writer.endNode();
  }

  private static SchemaField initSchemaField(HierarchicalStreamReader reader) {
    String nodeName = reader.getNodeName();
    String name = reader.getAttribute("name");
    String type = reader.getAttribute("type");

    // Both branches build the field from the name and the external type string; only the node name
    // decides whether the real-time flag is set.
    if ("realtimeField".equals(nodeName)) {
      SchemaField field = new SchemaField(name, SchemaField.Type.fromExternal(type));
      field.setRealTime(true);
      return field;
    }
    return new SchemaField(name, SchemaField.Type.fromExternal(type));
  }

  /**
   * Returns the given default when the attribute is absent, otherwise the strict boolean reading
   * of its value.
   */
  private static boolean getIndexMode(HierarchicalStreamReader reader, SchemaField field, String attribute, boolean defaultValue) {
    String value = reader.getAttribute(attribute);
    if (value == null) {
      return defaultValue;
    }
    return parseBoolean(attribute, value);
  }


  private static boolean parseBoolean(HierarchicalStreamReader reader, String attribute, boolean defaultValue) {
    String value = reader.getAttribute(attribute);
    return value != null ? parseBoolean(attribute, value) : defaultValue;
  }

  private static boolean parseBoolean(String attribute, String value) {
    // For example "Yes" gives true, "no" gives false, and "1" throws.
    if (value.equalsIgnoreCase("TRUE") || value.equalsIgnoreCase("YES")) {
      return true;
    } else if (value.equalsIgnoreCase("FALSE") || value.equalsIgnoreCase("NO")) {
      return false;
    }
    throw new IllegalArgumentException("Illegal value for '" + attribute + "': " + value);
  }


  public static SchemaField unmarshalSchemaField(HierarchicalStreamReader reader) {

    // Built first because the constructor needs the type, and its defaults supply the fallbacks
    // for the stored, indexed and sort flags below.
    SchemaField field = initSchemaField(reader);

    field.setDisplayName(reader.getAttribute("displayName"));
    field.setDefaultValue(reader.getAttribute("default"));

    field.setStored(getIndexMode(reader, field, "stored", field.isStored()));
    field.setIndexed(getIndexMode(reader, field, "indexed", field.isIndexed()));
    field.setSort(getIndexMode(reader, field, "sort", field.isSort()));

    String tokenize = reader.getAttribute("tokenize");
    if (tokenize != null) {
      // "auto" resets the mode to AUTO; any other value must be a strict boolean, so tokenize="NO"
      // calls setTokenized(false).
      if (tokenize.equalsIgnoreCase("auto")) {
        field.setTokenizeMode(SchemaField.TokenizeMode.AUTO);
      } else {
        field.setTokenized(parseBoolean("tokenize", tokenize));
      }
    }


    String lowercase = reader.getAttribute("lowercase");
    if (lowercase != null) {
      if (lowercase.equalsIgnoreCase("auto")) {
        field.setLowerCaseMode(SchemaField.LowerCaseMode.AUTO);
      } else {
        field.setLowerCase(parseBoolean("lowercase", lowercase));
      }
    }

    String multivalue = reader.getAttribute("multivalue");
    if (multivalue != null) {
      field.setMultiValue(parseBoolean("multivalue", multivalue));
    }

    // Children are scanned in any order: property nodes count only inside properties,
    // include-field nodes add a name, and anything else is stepped over.
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      String node = reader.getNodeName();

      if (node.equals("properties")) {
        while (reader.hasMoreChildren()) {
          reader.moveDown();
          if (reader.getNodeName().equals("property")) {
            field.addProperty(reader.getAttribute("name"), reader.getAttribute("value"));
          }
          reader.moveUp();
        }
      } else if (node.equals("include-field")) {
        field.addIncludeField(reader.getAttribute("name"));
      }
      reader.moveUp();
    }

    return field;
  }


  @Deprecated
  public static boolean isValidFieldName(String fieldName) {
    // The whole name must match LEGAL_FIELD_NAME_PATTERN; a null name throws NullPointerException.
    return fieldName.matches(LEGAL_FIELD_NAME_PATTERN);
  }

  /**
   * Returns the default both when the attribute is missing and when fromExternal rejects the value
   * with any runtime exception.
   */
  public static SchemaField.Type getAttribute(HierarchicalStreamReader reader,
      String name, SchemaField.Type defaultType) {
    String value = reader.getAttribute(name);
    if (value == null) {
      return defaultType;
    }
    try {
      return SchemaField.Type.fromExternal(value);
    } catch (RuntimeException e) {
      return defaultType;
    }
  }

  /**
   * "42" under LONG gives a Long of 42; DECIMAL and MONEY both become BigDecimal, types not listed
   * return the raw string, a missing attribute gives null, and a badly formed number throws
   * NumberFormatException.
   */
  public static Comparable getComparable(HierarchicalStreamReader reader, String name, SchemaField.Type type) {
    String value = reader.getAttribute(name);
    if (value == null) {
      return null;
    }

    switch (type) {
    case INTEGER:
      return Integer.valueOf(value);
    case LONG:
      return Long.valueOf(value);
    case DOUBLE:
      return Double.valueOf(value);
    case DECIMAL:
      return new BigDecimal(value);
    case FLOAT:
      return Float.valueOf(value);
    case DATE:
      return DateUtils.parseDate(value);
    case POINT:
      return Point.valueOf(value);
    case MONEY:
      return new BigDecimal(value);
    default:
      return value;
    }
  }
}
