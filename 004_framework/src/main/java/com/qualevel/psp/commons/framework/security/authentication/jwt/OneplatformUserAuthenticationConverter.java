/*
 * Turns decoded JWT claims into a Spring Security authentication whose principal is a
 * OneplatformUser. The base converter first supplies the username, authorities and credentials.
 * This class then copies the standard and paysafe claims into the user through the overridable
 * createUserDetailsFrom and keeps the remaining claims as the token's details map.
 * DefaultSecurityConfig plugs it in as the user token converter.
 */
package com.qualevel.psp.commons.framework.security.authentication.jwt;

import com.qualevel.psp.commons.framework.security.authentication.OneplatformUser;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.oauth2.provider.token.DefaultUserAuthenticationConverter;

public class OneplatformUserAuthenticationConverter extends DefaultUserAuthenticationConverter {
    private static final String UNKNOWN = "UNKNOWN";

    @Override
    public Authentication extractAuthentication(final Map<String, ?> map) {
        // When the base converter yields no user from the claims, null is returned unchanged.
        final Authentication defaultUserToken = super.extractAuthentication(map);
        if (defaultUserToken == null) {
            return null;
        }
        final Object tokenCredentials = defaultUserToken.getCredentials();
        final Collection<? extends GrantedAuthority> tokenAuthorities =
                defaultUserToken.getAuthorities();
        // Credentials that are not a String become UNKNOWN for the user's password, so
        // OneplatformUser always gets a non-null password; the token built below keeps the
        // original credentials. The sub claim becomes the user id. Group type, group id and
        // account ids are cast rather than converted, so those claims must already be strings and
        // a collection.
        final UserDetails details = createUserDetailsFrom(map,
                defaultUserToken.getName(),
                tokenCredentials instanceof String ? (String) tokenCredentials : UNKNOWN,
                tokenAuthorities,
                extract(map, "sub"),
                extract(map, "iss"),
                extract(map, "exp"),
                extract(map, "iat"),
                extract(map, "jti"),
                extract(map, "appName"),
                extract(map, "brand"),
                (String) map.get("paysafe_scope_group_type"),
                (String) map.get("paysafe_scope_group_id"),
                (Collection<String>) map.get("paysafe_scope_account_id"),
                extract(map, "paysafe_scope_group_source"));

        final UsernamePasswordAuthenticationToken usernamePasswordAuthenticationToken = new UsernamePasswordAuthenticationToken(
                details, tokenCredentials, tokenAuthorities);
        // The details map keeps sub, appName, brand, user_name and paysafe_scope_group_source,
        // because only the keys listed in getAdditionalOptions are excluded.
        usernamePasswordAuthenticationToken.setDetails(getAdditionalOptions(map));

        return usernamePasswordAuthenticationToken;

    }

    /**
     * Receives the whole claim map so an override can read claims that are not passed separately;
     * this body ignores it and uses the longest OneplatformUser constructor.
     */
    protected UserDetails createUserDetailsFrom(final Map<String, ?> map, final String username,
                                                final String password, final Collection<? extends GrantedAuthority> authorities, final String id,
                                                final String issuer, final String expirationTime, final String issuedAt, final String jwtId,
                                                final String appName, final String brand, final String paysafeScopeGroupType,
                                                final String paysafeScopeGroupId, final Collection<String> paysafeScopeAccountIds,
                                                final String paysafeScopeGroupSource) {

        return new OneplatformUser(username, password, authorities, id, issuer, expirationTime,
                issuedAt, jwtId, appName, brand, paysafeScopeGroupType, paysafeScopeGroupId,
                paysafeScopeAccountIds, paysafeScopeGroupSource);
    }

    /**
     * Copies every claim whose key is not in the list, so claims {user_name: a, iss: x, brand: b}
     * give details {user_name: a, brand: b}.
     */
    private Map<String, Object> getAdditionalOptions(final Map<String, ?> map) {
        final Map<String, Object> details = new HashMap<>();
        final List<String> constants =
                Arrays.asList("iss", "exp", "iat", "jti", "paysafe_scope_group_type",
                        "paysafe_scope_group_id", "paysafe_scope_account_id", "authorities");
        for (final Map.Entry<String, ?> detail : map.entrySet()) {
            if (!constants.contains(detail.getKey())) {
                details.put(detail.getKey(), detail.getValue());
            }
        }
        return details;
    }

    /**
     * A missing claim stays null; any other value that is not a String goes through
     * String.valueOf, so a numeric exp of 3600 becomes "3600".
     */
    protected static String extract(final Map<String, ?> map, final String key) {
        final Object value = map.get(key);
        if (value == null) {
            return null;
        }
        return value instanceof String ? (String) value : String.valueOf(value);
    }

}
