package com.bradato.sdk.security;

import com.bradato.sdk.util.BaseTypesMap;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * A user or group of a security realm, with the groups it belongs to and its properties. Queries
 * run on behalf of a principal, and documents are secured by ACLs that name principals.
 */
public class BradatoPrincipal implements Serializable {

  private static final long serialVersionUID = -5178405950938318226L;

  /**
   * The kind of principal. Its external form is the lower-case name.
   */
  public enum PrincipalType {
    UNKNOWN, USER, GROUP;

    /**
     * @return the type whose name this is, case ignored
     * @throws IllegalArgumentException for an unknown name
     */
    public static PrincipalType fromExternal(final String value) {
      return valueOf(value.toUpperCase(Locale.ROOT));
    }

    @Override
    public String toString() {
      return name().toLowerCase(Locale.ROOT);
    }
  }

  private final String realmId;
  private final String principalId;
  private final String name;
  private final PrincipalType principalType;
  /**
   * The only mutable field of the four identity values; it counts in equals but not in hashCode.
   */
  private UUID correlationId;
  /**
   * Duplicate memberships, by BradatoGroupMembership.equals, are dropped; the order of adding is
   * kept.
   */
  private final Set<BradatoGroupMembership> groupMemberships = new LinkedHashSet<BradatoGroupMembership>();
  private final BaseTypesMap<String, Object> properties = new BaseTypesMap<String, Object>();

  public BradatoPrincipal(final String realmId, final String principalId, final String name,
      final PrincipalType principalType) {
    this.realmId = realmId;
    this.principalId = principalId;
    this.name = name;
    this.principalType = principalType;
  }

  public String getRealmId() {
    return realmId;
  }

  public String getPrincipalId() {
    return principalId;
  }

  public String getName() {
    return name;
  }

  public PrincipalType getPrincipalType() {
    return principalType;
  }

  public UUID getCorrelationId() {
    return correlationId;
  }

  public void setCorrelationId(final UUID correlationId) {
    this.correlationId = correlationId;
  }

  public Set<BradatoGroupMembership> getGroupMemberships() {
    return groupMemberships;
  }

  public void addGroupMembership(final BradatoGroupMembership membership) {
    groupMemberships.add(membership);
  }

  public BaseTypesMap<String, Object> getProperties() {
    // The live map, which may hold any Object even though setProperty only puts strings.
    return properties;
  }

  public void setProperty(final String key, final String value) {
    properties.put(key, value);
  }

  /**
   * @return realm id, principal id, type and name, each URL-encoded, joined by ':'; a null part
   *         is left empty. {@link #fromPrincipalString(String)} reads it back.
   */
  public String getPrincipalString() {
    // Encoding turns ':' into %3A so the four parts split back apart, e.g. realm "corp", id "a:b",
    // USER, name "Ann Lee" give "corp:a%3Ab:user:Ann+Lee".
    return encode(realmId) + ':' + encode(principalId) + ':' + encode(principalType == null ? null : principalType.toString()) + ':' + encode(name);
  }

  /**
   * Reads the form {@link #getPrincipalString()} writes.
   *
   * @throws IllegalArgumentException when the text is not of that form
   */
  public static BradatoPrincipal fromPrincipalString(final String value) {
    // The limit -1 keeps trailing empty parts, so "r:p:user:" (no name) still gives four parts
    // instead of three.
    final String[] parts = value.split(":", -1);
    if (parts.length != 4) {
      throw new IllegalArgumentException("Not a principal string: " + value);
    }
    final String type = decode(parts[2]);
    // Only realm, id, type and name come back, so a principal with a correlation id, memberships
    // or properties does not equal the one read back.
    return new BradatoPrincipal(decode(parts[0]), decode(parts[1]), decode(parts[3]),
        type == null ? null : PrincipalType.fromExternal(type));
  }

  private static String encode(final String s) {
    return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
  }

  private static String decode(final String s) {
    // An empty part reads as null, so an empty string written out comes back as null.
    return s.isEmpty() ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
  }

  @Override
  public int hashCode() {
    // Hashes realm and id only; equals compares those and more, so equal principals hash alike.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(realmId), principalId);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof BradatoPrincipal)) {
      return false;
    }
    final BradatoPrincipal o = (BradatoPrincipal) obj;
    return ObjectUtils.equals(realmId, o.realmId) && ObjectUtils.equals(principalId, o.principalId)
        && ObjectUtils.equals(name, o.name) && principalType == o.principalType
        && ObjectUtils.equals(correlationId, o.correlationId) && groupMemberships.equals(o.groupMemberships)
        && properties.equals(o.properties);
  }

  @Override
  public String toString() {
    return getPrincipalString();
  }
}
