/*
 * Two message directions whose toString gives the lowercase label "request" or "response".
 */
package com.qualevel.psp.ss.logging.masker;

public enum MessageType {
    REQUEST("request"),
    RESPONSE("response");

    private String label;

    MessageType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
