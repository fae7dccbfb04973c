/*
 * Carries the settings of one dictionary as a mutable bean that callers fill through its setters,
 * and nothing here validates the values or ties one field to another. Equality compares all twenty
 * fields, while the hash mixes only the dictionary name and type. Because of this, a change to the
 * name or type while the object sits in a hash-based collection moves its hash.
 */
package com.bradato.sdk.dictionary;

import com.bradato.sdk.businesscenter.ChangeStatus;
import com.bradato.sdk.businesscenter.RevisionStatus;
import com.bradato.sdk.search.query.Query;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The settings of a dictionary: its type and mode, how terms are matched (case, punctuation,
 * partial matches, numbers, term length and frequency), its locales, and for a derived dictionary
 * the fields and data-source queries its terms come from. The flags are all off by default.
 */
public class DictionaryInfo implements Serializable {

  /**
   * Kept fixed so that serialized settings still deserialize while the fields stay compatible; the
   * lists set here must hold serializable elements for the object to serialize.
   */
  private static final long serialVersionUID = -3064924812405116782L;

  private DictionaryType dictionaryType;
  private String dictionaryName;
  private String dictionaryGroup;
  /**
   * Left null until it is set, unlike expansionMode. As a result, equals treats an unset mode as
   * different from both MANUAL and DERIVED.
   */
  private DictionaryMode dictionaryMode;
  private ExpansionMode expansionMode = ExpansionMode.DEFAULT;
  private Date lastModified;
  private Date lastApproved;
  private Date lastPublished;
  private RevisionStatus version;
  private ChangeStatus status;
  /**
   * These four flags start false, and the three term limits below start at 0, because no
   * constructor or initializer gives them other values.
   */
  private boolean caseSensitive;
  private boolean punctuationSensitive;
  private boolean partialMatches;
  private boolean allowNumericTerms;
  private int minTermLength;
  private int maxTermLength;
  private int minTermFrequency;
  /**
   * The three lists start null and are stored as passed in, so a caller who keeps the list and
   * changes it later also changes these settings.
   */
  private List<Locale> locales;
  private List<String> derivedFields;
  private List<Query> dataSources;

  public DictionaryType getDictionaryType() {
    return dictionaryType;
  }

  public void setDictionaryType(final DictionaryType dictionaryType) {
    this.dictionaryType = dictionaryType;
  }

  public String getDictionaryName() {
    return dictionaryName;
  }

  public void setDictionaryName(final String dictionaryName) {
    this.dictionaryName = dictionaryName;
  }

  public String getDictionaryGroup() {
    return dictionaryGroup;
  }

  public void setDictionaryGroup(final String dictionaryGroup) {
    this.dictionaryGroup = dictionaryGroup;
  }

  public DictionaryMode getDictionaryMode() {
    return dictionaryMode;
  }

  public void setDictionaryMode(final DictionaryMode dictionaryMode) {
    this.dictionaryMode = dictionaryMode;
  }

  public ExpansionMode getExpansionMode() {
    return expansionMode;
  }

  public void setExpansionMode(final ExpansionMode expansionMode) {
    this.expansionMode = expansionMode;
  }

  public Date getLastModified() {
    return lastModified;
  }

  public void setLastModified(final Date lastModified) {
    this.lastModified = lastModified;
  }

  public Date getLastApproved() {
    return lastApproved;
  }

  public void setLastApproved(final Date lastApproved) {
    this.lastApproved = lastApproved;
  }

  public Date getLastPublished() {
    return lastPublished;
  }

  public void setLastPublished(final Date lastPublished) {
    this.lastPublished = lastPublished;
  }

  public RevisionStatus getVersion() {
    return version;
  }

  public void setVersion(final RevisionStatus version) {
    this.version = version;
  }

  public ChangeStatus getStatus() {
    return status;
  }

  public void setStatus(final ChangeStatus status) {
    this.status = status;
  }

  public boolean isCaseSensitive() {
    return caseSensitive;
  }

  public void setCaseSensitive(final boolean caseSensitive) {
    this.caseSensitive = caseSensitive;
  }

  public boolean isPunctuationSensitive() {
    return punctuationSensitive;
  }

  public void setPunctuationSensitive(final boolean punctuationSensitive) {
    this.punctuationSensitive = punctuationSensitive;
  }

  public boolean isPartialMatches() {
    return partialMatches;
  }

  public void setPartialMatches(final boolean partialMatches) {
    this.partialMatches = partialMatches;
  }

  public boolean isAllowNumericTerms() {
    return allowNumericTerms;
  }

  public void setAllowNumericTerms(final boolean allowNumericTerms) {
    this.allowNumericTerms = allowNumericTerms;
  }

  public int getMinTermLength() {
    return minTermLength;
  }

  /**
   * Stores any int as given, with no check here against maxTermLength and none for negative
   * values.
   */
  public void setMinTermLength(final int minTermLength) {
    this.minTermLength = minTermLength;
  }

  public int getMaxTermLength() {
    return maxTermLength;
  }

  public void setMaxTermLength(final int maxTermLength) {
    this.maxTermLength = maxTermLength;
  }

  public int getMinTermFrequency() {
    return minTermFrequency;
  }

  public void setMinTermFrequency(final int minTermFrequency) {
    this.minTermFrequency = minTermFrequency;
  }

  public List<Locale> getLocales() {
    return locales;
  }

  public void setLocales(final List<Locale> locales) {
    this.locales = locales;
  }

  public List<String> getDerivedFields() {
    return derivedFields;
  }

  public void setDerivedFields(final List<String> derivedFields) {
    this.derivedFields = derivedFields;
  }

  public List<Query> getDataSources() {
    return dataSources;
  }

  /**
   * Stores the query list as given, and the setter accepts it whatever the dictionary mode is.
   */
  public void setDataSources(final List<Query> dataSources) {
    this.dataSources = dataSources;
  }

  @Override
  public int hashCode() {
    // Seeds the type's hash with the name's. Two SYNONYM settings named colors therefore hash
    // alike even when their flags differ, while a SYNONYM and a STOPWORD setting of that name are
    // mixed from different inputs.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(0, dictionaryName), dictionaryType);
  }

  @Override
  public boolean equals(final Object obj) {
    // A null argument, or any object that is not a DictionaryInfo or one of its subclasses, yields
    // false.
    if (!(obj instanceof DictionaryInfo)) {
      return false;
    }
    final DictionaryInfo o = (DictionaryInfo) obj;
    // Enums and primitives compare with ==, while the name, group, dates and lists go through
    // ObjectUtils.equals; every one of the twenty fields must match.
    return dictionaryType == o.dictionaryType && ObjectUtils.equals(dictionaryName, o.dictionaryName)
        && ObjectUtils.equals(dictionaryGroup, o.dictionaryGroup) && dictionaryMode == o.dictionaryMode
        && expansionMode == o.expansionMode && ObjectUtils.equals(lastModified, o.lastModified)
        && ObjectUtils.equals(lastApproved, o.lastApproved) && ObjectUtils.equals(lastPublished, o.lastPublished)
        && version == o.version && status == o.status && caseSensitive == o.caseSensitive
        && punctuationSensitive == o.punctuationSensitive && partialMatches == o.partialMatches
        && allowNumericTerms == o.allowNumericTerms && minTermLength == o.minTermLength
        && maxTermLength == o.maxTermLength && minTermFrequency == o.minTermFrequency
        && ObjectUtils.equals(locales, o.locales) && ObjectUtils.equals(derivedFields, o.derivedFields)
        && ObjectUtils.equals(dataSources, o.dataSources);
  }

  @Override
  public String toString() {
    // Prints only the name, type and mode, for instance DictionaryInfo[colors, type=SYNONYM,
    // mode=MANUAL]. An unset mode prints as null, and two settings that are not equal can print
    // the same.
    return "DictionaryInfo[" + dictionaryName + ", type=" + dictionaryType + ", mode=" + dictionaryMode + "]";
  }
}
