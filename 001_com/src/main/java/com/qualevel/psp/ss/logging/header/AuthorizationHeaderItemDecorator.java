/*
 * Accepts a header key at construction; the class keeps no fields.
 */
package com.qualevel.psp.ss.logging.header;

public class AuthorizationHeaderItemDecorator {

    public AuthorizationHeaderItemDecorator(String key) {

    }
}
