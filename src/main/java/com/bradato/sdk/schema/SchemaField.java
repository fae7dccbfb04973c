package com.bradato.sdk.schema;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A field of a {@link Schema}: its name and type, how it is indexed and stored, its properties and
 * the fields whose values it also takes in (iterated by {@link #iterator()}).
 */
public class SchemaField implements Iterable<String>, Serializable {

  private static final long serialVersionUID = -4437105938924530573L;

  /**
   * The type of the values of a field. Its external form is the lower-case name.
   */
  public enum Type {
    STRING, BOOLEAN, INTEGER, LONG, FLOAT, DOUBLE, DECIMAL, MONEY, DATE, POINT;

    /**
     * @param value the external form or the name, case ignored
     * @return the type
     * @throws IllegalArgumentException for an unknown type
     */
    public static Type fromExternal(final String value) {
      return valueOf(value.trim().toUpperCase(Locale.ROOT));
    }

    @Override
    public String toString() {
      // Locale.ROOT keeps the external form the same on every machine, so it reads back through
      // fromExternal.
      return name().toLowerCase(Locale.ROOT);
    }
  }

  /**
   * Whether values are split into tokens: AUTO leaves it to the type.
   */
  public enum TokenizeMode {
    AUTO, YES, NO
  }

  /**
   * Whether values are lower-cased: AUTO leaves it to the type.
   */
  public enum LowerCaseMode {
    AUTO, YES, NO
  }

  private final String name;
  private final Type type;
  private String displayName;
  private String defaultValue;
  private boolean multiValue;
  private boolean indexed = true;
  private boolean stored = true;
  private boolean sort;
  private boolean realTime;
  /**
   * Both modes are AUTO until set. setTokenized and setLowerCase can only pick YES or NO, so going
   * back to AUTO needs the enum setters.
   */
  private TokenizeMode tokenizeMode = TokenizeMode.AUTO;
  private LowerCaseMode lowerCaseMode = LowerCaseMode.AUTO;
  private final LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
  /**
   * A list, not a set: adding the same name twice keeps both, and getIncludedFieldCount counts
   * both.
   */
  private final List<String> includeFields = new ArrayList<String>();

  /**
   * A field that is indexed and stored, single-valued, not sortable and not real-time.
   */
  public SchemaField(final String name, final Type type) {
    this.name = name;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public Type getType() {
    return type;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(final String displayName) {
    this.displayName = displayName;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public void setDefaultValue(final String defaultValue) {
    this.defaultValue = defaultValue;
  }

  public boolean isMultiValue() {
    return multiValue;
  }

  public void setMultiValue(final boolean multiValue) {
    this.multiValue = multiValue;
  }

  public boolean isIndexed() {
    return indexed;
  }

  public void setIndexed(final boolean indexed) {
    this.indexed = indexed;
  }

  public boolean isStored() {
    return stored;
  }

  public void setStored(final boolean stored) {
    this.stored = stored;
  }

  public boolean isSort() {
    return sort;
  }

  public void setSort(final boolean sort) {
    this.sort = sort;
  }

  public boolean isRealTime() {
    return realTime;
  }

  public void setRealTime(final boolean realTime) {
    this.realTime = realTime;
  }

  public TokenizeMode getTokenizeMode() {
    return tokenizeMode;
  }

  public void setTokenizeMode(final TokenizeMode tokenizeMode) {
    this.tokenizeMode = tokenizeMode;
  }

  /**
   * Sets the tokenize mode to YES or NO.
   */
  public void setTokenized(final boolean tokenized) {
    this.tokenizeMode = tokenized ? TokenizeMode.YES : TokenizeMode.NO;
  }

  public LowerCaseMode getLowerCaseMode() {
    return lowerCaseMode;
  }

  public void setLowerCaseMode(final LowerCaseMode lowerCaseMode) {
    this.lowerCaseMode = lowerCaseMode;
  }

  /**
   * Sets the lower-case mode to YES or NO.
   */
  public void setLowerCase(final boolean lowerCase) {
    this.lowerCaseMode = lowerCase ? LowerCaseMode.YES : LowerCaseMode.NO;
  }

  /**
   * @return the properties, in the order they were added
   */
  public Map<String, String> getProperties() {
    return properties;
  }

  public void addProperty(final String key, final String value) {
    properties.put(key, value);
  }

  /**
   * @return the number of fields whose values this field takes in
   */
  public int getIncludedFieldCount() {
    return includeFields.size();
  }

  public void addIncludeField(final String fieldName) {
    includeFields.add(fieldName);
  }

  /**
   * @return the names of the included fields
   */
  @Override
  public Iterator<String> iterator() {
    return includeFields.iterator();
  }

  @Override
  public int hashCode() {
    // Hashes only name and type. Both are final, so the hash stays fixed while the mutable
    // settings change, even though equals compares every setting.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(0, name), type);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof SchemaField)) {
      return false;
    }
    final SchemaField o = (SchemaField) obj;
    return ObjectUtils.equals(name, o.name) && type == o.type && ObjectUtils.equals(displayName, o.displayName)
        && ObjectUtils.equals(defaultValue, o.defaultValue) && multiValue == o.multiValue && indexed == o.indexed
        && stored == o.stored && sort == o.sort && realTime == o.realTime && tokenizeMode == o.tokenizeMode
        && lowerCaseMode == o.lowerCaseMode && properties.equals(o.properties) && includeFields.equals(o.includeFields);
  }

  @Override
  public String toString() {
    return name + ":" + type;
  }
}
