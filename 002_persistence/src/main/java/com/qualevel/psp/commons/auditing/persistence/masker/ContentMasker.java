/*
 * Contract for a body masker chosen by content type and message direction.
 */
package com.qualevel.psp.commons.auditing.persistence.masker;

interface ContentMasker {

	Boolean supports(String contentType);

	String mask(String content);

	String mask(String content, MessageType messageType);
}
