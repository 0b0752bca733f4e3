/*
 * Empty class with no members or annotations, so it adds no behavior.
 */
package com.qualevel.psp.ss.logging.web.handlers;

public class LoggingHandlersConfiguration {
}
