/*
 * Gathers the values that go into a JWT's claims, both as fields and as a name-to-value map keyed
 * by the constants below. The map keys match the paysafe claims that
 * OneplatformUserAuthenticationConverter reads. user_name is the key Spring's default user
 * converter uses to find the username.
 */
package com.qualevel.psp.commons.framework.security.authentication.domain;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.security.core.GrantedAuthority;

public class PaysafeClaims {

  public static final String PAYSAFE_SCOPE_ACCOUNT_ID = "paysafe_scope_account_id";
  public static final String AUTHORITIES = "authorities";
  public static final String PAYSAFE_SCOPE_GROUP_TYPE = "paysafe_scope_group_type";
  public static final String PAYSAFE_SCOPE_GROUP_ID = "paysafe_scope_group_id";
  public static final String PAYSAFE_SCOPE_GROUP_SOURCE = "paysafe_scope_group_source";
  public static final String USER_NAME = "user_name";
  public static final String PARTNER = "PARTNER";
  public static final String DEFAULT_GROUP_SOURCE = "NETBANX";
  public static final String APP_NAME = "appName";
  public static final String BRAND = "brand";

  private String userName;

  private List<String> roles;

  private String groupType;

  private String groupId;

  private String groupSource;

  private List<String> accounts;

  private Collection<GrantedAuthority> authorities;

  /**
   * Starts true and changes only through setJwtValid; no other code in this class reads it.
   */
  private boolean jwtValid = true;

  private final Map<String, Object> claims = new HashMap<>();

  /**
   * Leaves every field null and the claim map empty; claims can then be added one at a time with
   * addClaim.
   */
  public PaysafeClaims() {}

  public PaysafeClaims(
      final List<String> accounts,
      final List<String> roles,
      final String groupType,
      final String groupId,
      final String userName) {

    // Uses DEFAULT_GROUP_SOURCE as the group source.
    this(accounts, roles, groupType, groupId, userName, DEFAULT_GROUP_SOURCE);
  }

  public PaysafeClaims(
      final List<String> accounts,
      final List<String> roles,
      final String groupType,
      final String groupId,
      final String userName,
      final String groupSource) {

    this.accounts = accounts;
    this.groupType = groupType;
    this.groupId = groupId;
    this.roles = roles;
    this.userName = userName;
    this.groupSource = groupSource;

    // accounts must be non-null. The account claim is written only for 1 to 10 accounts: 3
    // accounts are stored, but 0 or 11 leave the key absent, although the accounts field still
    // holds the list.
    if (!accounts.isEmpty() && accounts.size() <= 10) {
      claims.put(PAYSAFE_SCOPE_ACCOUNT_ID, accounts);
    }

    claims.put(AUTHORITIES, roles);

    // A group type that contains PARTNER anywhere, such as "SUB_PARTNER", is written to the map as
    // plain PARTNER. A blank or other type is written as given, and the groupType field keeps the
    // original value.
    if (!StringUtils.isBlank(groupType) && groupType.contains(PARTNER)) {
      claims.put(PAYSAFE_SCOPE_GROUP_TYPE, PARTNER);
    } else {
      claims.put(PAYSAFE_SCOPE_GROUP_TYPE, groupType);
    }
    claims.put(PAYSAFE_SCOPE_GROUP_ID, groupId);
    claims.put(USER_NAME, userName);
    claims.put(PAYSAFE_SCOPE_GROUP_SOURCE, groupSource);
  }

  /**
   * Returns the live map, so caller changes and later addClaim calls show up in every read;
   * addClaim replaces any value already stored under that name.
   */
  public Map<String, Object> getClaims() {
    return claims;
  }

  public void addClaim(final String name, final Object value) {
    claims.put(name, value);
  }

  public String getUserName() {
    return userName;
  }

  public List<String> getRoles() {
    return roles;
  }

  public String getGroupType() {
    return groupType;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getGroupSource() {
    return groupSource;
  }

  public List<String> getAccounts() {
    return accounts;
  }

  public boolean isJwtValid() {
    return jwtValid;
  }

  public void setJwtValid(final boolean jwtValid) {
    this.jwtValid = jwtValid;
  }

  public Collection<GrantedAuthority> getAuthorities() {
    return authorities;
  }
}
