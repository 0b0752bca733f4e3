/*
 * Shared mask values: hashes for JSON text and card numbers, x's for forms and headers.
 */
package com.qualevel.psp.ss.logging.masker;

/**
 * Masker Constants
 */
final class MaskerConstants {

    static final String STRING_MASK = "########";
    static final int NUMBER_MASK = 9999;
    static final String URI_STRING_MASK = "xxxxxxxx";

    private MaskerConstants() {

    }

}
