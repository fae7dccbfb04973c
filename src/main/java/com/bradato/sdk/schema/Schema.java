/*
 * Holds an index's schema: a name, free-form properties, a default search field, fields keyed by
 * name and a list of user-defined field types. Fields sit in a map keyed by SchemaField.getName(),
 * so adding a field whose name is already present replaces it. Iterating the schema walks its
 * fields in first-added order. equals compares all five parts, while hashCode uses only the name
 * and the fields.
 */
package com.bradato.sdk.schema;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The fields of an index, by name, with the schema's properties, its default search field and the
 * user-defined field types it declares. Adding a field replaces one of the same name.
 */
public class Schema implements Iterable<SchemaField>, Serializable {

  private static final long serialVersionUID = 5608291783425107763L;

  private final String name;
  /**
   * Keeps keys in insertion order; setting an existing key replaces its value without moving it.
   */
  private final LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
  private String defaultSearchField;
  /**
   * Replacing a field keeps its original slot: adding a, b, then a new a iterates as the new a,
   * then b.
   */
  private final LinkedHashMap<String, SchemaField> fields = new LinkedHashMap<String, SchemaField>();
  /**
   * A list, so the same definition can be added twice and each copy counts in equals.
   */
  private final List<UserDefinedFieldDef> userDefinedFields = new ArrayList<UserDefinedFieldDef>();

  public Schema(final String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Returns the live map, so changes made through it change this schema and its equality.
   */
  public Map<String, String> getProperties() {
    return properties;
  }

  public void setProperty(final String key, final String value) {
    properties.put(key, value);
  }

  public String getDefaultSearchField() {
    return defaultSearchField;
  }

  public void setDefaultSearchField(final String defaultSearchField) {
    this.defaultSearchField = defaultSearchField;
  }

  public void addField(final SchemaField field) {
    fields.put(field.getName(), field);
  }

  /**
   * @return the fields in the order they were first added
   */
  @Override
  public Iterator<SchemaField> iterator() {
    return fields.values().iterator();
  }

  public boolean containsUserDefinedFields() {
    return !userDefinedFields.isEmpty();
  }

  public Iterable<UserDefinedFieldDef> getUserDefinedFields() {
    return userDefinedFields;
  }

  public void addUserDefinedField(final UserDefinedFieldDef udf) {
    userDefinedFields.add(udf);
  }

  @Override
  public int hashCode() {
    // Name and fields are a subset of what equals compares, so equal schemas always hash alike;
    // schemas that differ only in properties collide.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(0, name), fields);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof Schema)) {
      return false;
    }
    final Schema o = (Schema) obj;
    // Map equality ignores field order, but the user-defined list must match element by element in
    // order.
    return ObjectUtils.equals(name, o.name) && properties.equals(o.properties)
        && ObjectUtils.equals(defaultSearchField, o.defaultSearchField) && fields.equals(o.fields)
        && userDefinedFields.equals(o.userDefinedFields);
  }

  @Override
  public String toString() {
    return "Schema[" + name + ", fields=" + fields.values() + "]";
  }
}
