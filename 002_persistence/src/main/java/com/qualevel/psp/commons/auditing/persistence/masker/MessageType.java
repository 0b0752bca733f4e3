/*
 * Marks a body as request or response, which selects the exclude list that applies.
 */
package com.qualevel.psp.commons.auditing.persistence.masker;

public enum MessageType {

	REQUEST("request"),
	RESPONSE("response");

	private String label;

	MessageType(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
