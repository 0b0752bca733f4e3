/*
 * Public entry point for masking: bodies are masked by content type, optionally per request or
 * response, and headers are masked by name.
 */
package com.qualevel.psp.ss.logging.masker;

import com.qualevel.psp.commons.auditing.persistence.masker.MessageType;

import java.util.List;
import java.util.Map;

public interface Masker {

    String maskContent(String contentType, String content);

    public String maskContent(String contentType, String content, MessageType messageType);

    Map<String, List<String>> maskHeaders(Map<String, List<String>> headers);

}
