/*
 * Principal built from a JWT's claims. It extends Spring Security's User with the token id,
 * issuer, time claims, app name, brand and paysafe scope values, all held as strings except the
 * account id collection. OneplatformUserAuthenticationConverter creates it through the longest
 * constructor; the shorter ones leave the extra fields null. Only id is fixed after construction;
 * the other added fields have setters. Equality and hash code come from User, which compares
 * usernames, so the added fields do not affect them.
 */
package com.qualevel.psp.commons.framework.security.authentication;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

public class OneplatformUser extends User {

  private static final long serialVersionUID = 1L;

  /**
   * Assigned only in the constructors; id() and getId() both read it.
   */
  private final String id;
  private String issuer;
  /**
   * Time claims are kept as text; the converter turns numeric claims into strings with
   * String.valueOf, so an exp of 3600 arrives as "3600".
   */
  private String expirationTime;
  private String issuedAt;
  private String jwtId;
  private String appName;
  private String brand;
  private String paysafeScopeGroupType;
  private String paysafeScopeGroupId;
  private String paysafeScopeGroupSource;
  private Collection<String> paysafeScopeAccountIds;

  /**
   * Every constructor reaches User's three-argument constructor, which throws
   * IllegalArgumentException for a null or empty username, a null password, or a null authority
   * entry.
   */
  public OneplatformUser(
      final String username,
      final String password,
      final Collection<? extends GrantedAuthority> authorities,
      final String id) {
    super(username, password, authorities);
    this.id = id;
  }

  /**
   * Leaves paysafeScopeGroupSource null. The account id collection is stored by reference, so
   * later changes made by the caller show through getPaysafeScopeAccountIds.
   */
  public OneplatformUser(
      final String username,
      final String password,
      final Collection<? extends GrantedAuthority> authorities,
      final String id,
      final String issuer,
      final String expirationTime,
      final String issuedAt,
      final String jwtId,
      final String appName,
      final String brand,
      final String paysafeScopeGroupType,
      final String paysafeScopeGroupId,
      final Collection<String> paysafeScopeAccountIds) {
    super(username, password, authorities);
    this.id = id;
    this.issuer = issuer;
    this.expirationTime = expirationTime;
    this.issuedAt = issuedAt;
    this.jwtId = jwtId;
    this.appName = appName;
    this.brand = brand;
    this.paysafeScopeGroupType = paysafeScopeGroupType;
    this.paysafeScopeGroupId = paysafeScopeGroupId;
    this.paysafeScopeAccountIds = paysafeScopeAccountIds;
  }

  /**
   * Delegates to the constructor above and then sets the group source. The group source is the
   * last argument, after the account ids, which differs from the field order.
   */
  public OneplatformUser(
      final String username,
      final String password,
      final Collection<? extends GrantedAuthority> authorities,
      final String id,
      final String issuer,
      final String expirationTime,
      final String issuedAt,
      final String jwtId,
      final String appName,
      final String brand,
      final String paysafeScopeGroupType,
      final String paysafeScopeGroupId,
      final Collection<String> paysafeScopeAccountIds,
      final String paysafeScopeGroupSource) {

    this(
        username,
        password,
        authorities,
        id,
        issuer,
        expirationTime,
        issuedAt,
        jwtId,
        appName,
        brand,
        paysafeScopeGroupType,
        paysafeScopeGroupId,
        paysafeScopeAccountIds);
    this.paysafeScopeGroupSource = paysafeScopeGroupSource;
  }

  /**
   * Returns the same final field as getId(), so either accessor can be used.
   */
  public String id() {
    return id;
  }

  public String getIssuer() {
    return issuer;
  }

  public void setIssuer(final String issuer) {
    this.issuer = issuer;
  }

  public String getExpirationTime() {
    return expirationTime;
  }

  public void setExpirationTime(final String expirationTime) {
    this.expirationTime = expirationTime;
  }

  public String getIssuedAt() {
    return issuedAt;
  }

  public void setIssuedAt(final String issuedAt) {
    this.issuedAt = issuedAt;
  }

  public String getJwtId() {
    return jwtId;
  }

  public void setJwtId(final String jwtId) {
    this.jwtId = jwtId;
  }

  public String getAppName() {
    return appName;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public String getBrand() {
    return brand;
  }

  public void setBrand(String brand) {
    this.brand = brand;
  }

  public Collection<String> getPaysafeScopeAccountIds() {
    return paysafeScopeAccountIds;
  }

  public void setPaysafeScopeAccountIds(final Collection<String> paysafeScopeAccountIds) {
    this.paysafeScopeAccountIds = paysafeScopeAccountIds;
  }

  public String getPaysafeScopeGroupType() {
    return paysafeScopeGroupType;
  }

  public void setPaysafeScopeGroupType(final String paysafeScopeGroupType) {
    this.paysafeScopeGroupType = paysafeScopeGroupType;
  }

  public String getPaysafeScopeGroupId() {
    return paysafeScopeGroupId;
  }

  public void setPaysafeScopeGroupId(final String paysafeScopeGroupId) {
    this.paysafeScopeGroupId = paysafeScopeGroupId;
  }

  public String getPaysafeScopeGroupSource() {
    return paysafeScopeGroupSource;
  }

  public void setPaysafeScopeGroupSource(final String paysafeScopeGroupSource) {
    this.paysafeScopeGroupSource = paysafeScopeGroupSource;
  }

  public String getId() {
    return id;
  }
}
