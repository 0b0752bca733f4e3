/*
 * Shared string constants: a default encoding name and a mask placeholder.
 */
package com.qualevel.psp.ss.logging.util;

public final class LoggerConstants {
    public static final String DEFAULT_ENCODING = "UTF-8";
    public static final String STRING_MASK = "string-mask";
}
