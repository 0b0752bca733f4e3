/*
 * Contract for an error identifier: a string code, a short message and a longer description.
 */
package com.qualevel.psp.commons.errorhandling;

public interface ErrorCode {

    String getCode();

    String getMessage();

    String getDescription();

}
