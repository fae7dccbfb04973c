package com.bradato.sdk.ingest;

import com.bradato.sdk.security.BradatoAcl;
import com.bradato.sdk.security.BradatoGroupMembership;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * A document to ingest: its id, what ingesting it does ({@link DocumentMode}, ADD unless set),
 * its fields in the order they were first set, and optionally a language, a correlation id, and
 * the ACL that secures it. A document can instead carry a principal or a group membership for the
 * security index (see {@link com.bradato.sdk.security.SecurityUtils}).
 */
public class IngestDocument implements Iterable<IngestField>, Serializable {

  private static final long serialVersionUID = -6190233786006390532L;

  private String id;
  private DocumentMode mode = DocumentMode.ADD;
  private Locale locale;
  private UUID correlationId;
  private BradatoAcl acl;
  private BradatoPrincipal principal;
  private BradatoGroupMembership groupMembership;
  /**
   * LinkedHashMap keeps first insertion order; replacing a field through setField keeps its
   * original position.
   */
  private final Map<String, IngestField> fields = new LinkedHashMap<String, IngestField>();

  public IngestDocument(final String id) {
    this.id = id;
  }

  public IngestDocument(final String id, final DocumentMode mode) {
    this.id = id;
    // Taken as given; a null mode is not replaced by ADD.
    this.mode = mode;
  }

  public String getId() {
    return id;
  }

  public void setId(final String id) {
    this.id = id;
  }

  public DocumentMode getMode() {
    return mode;
  }

  public void setMode(final DocumentMode mode) {
    this.mode = mode;
  }

  public Locale getLocale() {
    return locale;
  }

  public void setLocale(final Locale locale) {
    this.locale = locale;
  }

  public UUID getCorrelationId() {
    return correlationId;
  }

  public void setCorrelationId(final UUID correlationId) {
    this.correlationId = correlationId;
  }

  public BradatoAcl getAcl() {
    return acl;
  }

  public void setAcl(final BradatoAcl acl) {
    this.acl = acl;
  }

  public BradatoPrincipal getPrincipal() {
    return principal;
  }

  public void setPrincipal(final BradatoPrincipal principal) {
    this.principal = principal;
  }

  public BradatoGroupMembership getGroupMembership() {
    return groupMembership;
  }

  public void setGroupMembership(final BradatoGroupMembership groupMembership) {
    this.groupMembership = groupMembership;
  }

  /**
   * Sets the field, replacing one of the same name.
   */
  public void setField(final IngestField field) {
    // Keyed by the field's own name, so one name holds one field; a null field throws
    // NullPointerException.
    fields.put(field.getName(), field);
  }

  /**
   * @return the first value of the named field, or null when it has none
   */
  public IngestFieldValue getFirstValue(final String name) {
    final IngestField field = fields.get(name);
    return field == null || field.size() == 0 ? null : field.getValue(0);
  }

  /**
   * Adds a value to the named field, creating the field when there is none.
   *
   * @param value an {@link IngestFieldValue}, or a plain value to wrap in one
   */
  public void addValue(final String name, final Object value) {
    IngestField field = fields.get(name);
    if (field == null) {
      field = new IngestField(name);
      fields.put(name, field);
    }
    // A null value is wrapped and added like any other, so the field gains a value that holds
    // null.
    field.addValue(IngestFieldValue.valueOf(value));
  }

  /**
   * Adds each value to the named field (see {@link #addValue(String, Object)}).
   */
  public void addValues(final String name, final Object... values) {
    for (final Object value : values) {
      // Each value goes through addValue, so the field is created at most once and values keep the
      // given order.
      addValue(name, value);
    }
  }

  /**
   * @return the estimated size of the id and fields in bytes, used to bound the size of a batch
   *         (see {@link IngestFieldValue#getEstimatedSize()})
   */
  public long getEstimatedSize() {
    // Counts characters, not encoded bytes. E.g. id "doc1" (4) plus field "title" (5) holding
    // "Hello" (5) gives 14.
    long size = id == null ? 0 : id.length();
    for (final IngestField field : fields.values()) {
      size += field.getEstimatedSize();
    }
    return size;
  }

  @Override
  public Iterator<IngestField> iterator() {
    return fields.values().iterator();
  }

  @Override
  public int hashCode() {
    // Only fields, id and mode are hashed; equals compares these and more, so equal documents
    // still hash alike.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(fields.hashCode(), id), mode);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof IngestDocument)) {
      return false;
    }
    final IngestDocument o = (IngestDocument) obj;
    return ObjectUtils.equals(id, o.id) && mode == o.mode && ObjectUtils.equals(locale, o.locale)
        && ObjectUtils.equals(correlationId, o.correlationId) && ObjectUtils.equals(acl, o.acl)
        && ObjectUtils.equals(principal, o.principal) && ObjectUtils.equals(groupMembership, o.groupMembership)
        && fields.equals(o.fields);
  }

  @Override
  public String toString() {
    return "IngestDocument[id=" + id + ", mode=" + mode + ", fields=" + fields.values() + "]";
  }
}
