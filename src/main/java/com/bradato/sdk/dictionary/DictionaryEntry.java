/*
 * Holds one dictionary term as a mutable bean that callers fill through its setters, and nothing
 * here checks that the fields agree with each other or are set at all. Equality compares every
 * field, while the hash mixes only the dictionary name, entry id and term, so entries that differ
 * only in dates, status, mode or payload share a hash.
 */
package com.bradato.sdk.dictionary;

import com.bradato.sdk.businesscenter.ChangeStatus;
import com.bradato.sdk.businesscenter.RevisionStatus;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One term of a dictionary with the values it stands for, and the revision it belongs to.
 */
public class DictionaryEntry implements Serializable {

  /**
   * Kept fixed so that serialized entries still deserialize while the fields stay compatible; the
   * payload list set here must itself be serializable for the entry to serialize.
   */
  private static final long serialVersionUID = 4172593042208532411L;

  private DictionaryType dictionaryType;
  private String dictionaryName;
  private String dictionaryGroup;
  private String entryId;
  private String term;
  private Date lastModified;
  private Date lastApproved;
  private Date lastPublished;
  private RevisionStatus version;
  private ChangeStatus status;
  /**
   * Starts at DEFAULT rather than null, so an entry whose mode is never set compares equal only to
   * entries that also hold DEFAULT.
   */
  private ExpansionMode expansionMode = ExpansionMode.DEFAULT;
  private List<DictionaryPayload> payload;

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

  public String getEntryId() {
    return entryId;
  }

  public void setEntryId(final String entryId) {
    this.entryId = entryId;
  }

  public String getTerm() {
    return term;
  }

  public void setTerm(final String term) {
    this.term = term;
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

  public ExpansionMode getExpansionMode() {
    return expansionMode;
  }

  public void setExpansionMode(final ExpansionMode expansionMode) {
    this.expansionMode = expansionMode;
  }

  /**
   * @return the values the term stands for, or null when none were set
   */
  public List<DictionaryPayload> getPayload() {
    return payload;
  }

  public void setPayload(final List<DictionaryPayload> payload) {
    this.payload = payload;
  }

  @Override
  public int hashCode() {
    // Nests the hashes, so the name's hash seeds the entry id's and that result seeds the term's.
    // An entry stored as a hash-set element or map key must not have its name, entry id or term
    // changed while stored, or lookups stop finding it.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(ObjectUtils.hashCode(0, dictionaryName), entryId), term);
  }

  @Override
  public boolean equals(final Object obj) {
    // A null argument fails this test and yields false; subclasses of DictionaryEntry pass it.
    if (!(obj instanceof DictionaryEntry)) {
      return false;
    }
    final DictionaryEntry o = (DictionaryEntry) obj;
    // The enum fields compare with == because each constant has a single instance; the names,
    // dates and payload list go through ObjectUtils.equals, and all twelve fields must match.
    return dictionaryType == o.dictionaryType && ObjectUtils.equals(dictionaryName, o.dictionaryName)
        && ObjectUtils.equals(dictionaryGroup, o.dictionaryGroup) && ObjectUtils.equals(entryId, o.entryId)
        && ObjectUtils.equals(term, o.term) && ObjectUtils.equals(lastModified, o.lastModified)
        && ObjectUtils.equals(lastApproved, o.lastApproved) && ObjectUtils.equals(lastPublished, o.lastPublished)
        && version == o.version && status == o.status && expansionMode == o.expansionMode
        && ObjectUtils.equals(payload, o.payload);
  }

  @Override
  public String toString() {
    // For name colors, term red and an ArrayList payload holding value crimson with boost 2, this
    // gives DictionaryEntry[colors:red -> [crimson^2]]; unset parts print as null.
    return "DictionaryEntry[" + dictionaryName + ":" + term + " -> " + payload + "]";
  }
}
