package com.bradato.sdk.schema;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.Locale;

/**
 * A field type that a schema defines with a class of its own: its name, the base type of its
 * values, the class that implements it, and the date resolution and decimal scale it keeps.
 */
public class UserDefinedFieldDef implements Serializable {

  private static final long serialVersionUID = 2390473542870271849L;

  /**
   * The precision a date value is kept to.
   */
  public enum DateResolution {
    MILLISECOND, SECOND, MINUTE, HOUR, DAY, MONTH, YEAR;

    /**
     * @param value a resolution name, case ignored, or null
     * @return the resolution named, or this one for null
     * @throws IllegalArgumentException for an unknown name
     */
    public DateResolution parseTimeResolution(final String value) {
      // An instance method, so the caller picks the fallback.
      // DEFAULT_DATE_RESOLUTION.parseTimeResolution(null) gives MILLISECOND, and
      // parseTimeResolution(" day ") gives DAY. Only null falls back; any other unknown name,
      // blank included, throws.
      return value == null ? this : valueOf(value.trim().toUpperCase(Locale.ROOT));
    }
  }

  /** The decimal scale of a definition that was given none. */
  public static final int DEFAULT_DECIMAL_SCALE = 2;

  /** The date resolution of a definition that was given none. */
  public static final DateResolution DEFAULT_DATE_RESOLUTION = DateResolution.MILLISECOND;

  private String name;
  private SchemaField.Type type;
  private String className;
  /**
   * A definition starts at millisecond resolution and scale 2 until a setter changes them.
   */
  private DateResolution dateResolution = DEFAULT_DATE_RESOLUTION;
  private int decimalScale = DEFAULT_DECIMAL_SCALE;

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public SchemaField.Type getType() {
    return type;
  }

  public void setType(final SchemaField.Type type) {
    this.type = type;
  }

  public String getClassName() {
    return className;
  }

  public void setClassName(final String className) {
    this.className = className;
  }

  public DateResolution getDateResolution() {
    return dateResolution;
  }

  public void setDateResolution(final DateResolution dateResolution) {
    this.dateResolution = dateResolution;
  }

  public int getDecimalScale() {
    return decimalScale;
  }

  public void setDecimalScale(final int decimalScale) {
    this.decimalScale = decimalScale;
  }

  @Override
  public int hashCode() {
    // Hashes only name and className. equals also compares type, resolution and scale, so
    // definitions that differ only there share a hash but are unequal. All of these are mutable,
    // so don't change them while the definition is a hash key.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(0, name), className);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof UserDefinedFieldDef)) {
      return false;
    }
    final UserDefinedFieldDef o = (UserDefinedFieldDef) obj;
    return ObjectUtils.equals(name, o.name) && type == o.type && ObjectUtils.equals(className, o.className)
        && dateResolution == o.dateResolution && decimalScale == o.decimalScale;
  }
}
