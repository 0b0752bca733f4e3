/*
 * Public entry point for masking bodies by content type, optionally by direction, and for masking
 * header maps.
 */
package com.qualevel.psp.commons.auditing.persistence.masker;

import java.util.List;
import java.util.Map;

public interface Masker {

	String maskContent(String contentType, String content);

	String maskContent(String contentType, String content, MessageType messageType);

	Map<String, List<String>> maskHeaders(Map<String, List<String>> headers);
}
