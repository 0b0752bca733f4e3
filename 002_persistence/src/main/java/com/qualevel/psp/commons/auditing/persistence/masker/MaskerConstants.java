/*
 * STRING_MASK replaces JSON and XML text, NUMBER_MASK replaces JSON numbers, and URI_STRING_MASK
 * replaces form values and headers.
 */
package com.qualevel.psp.commons.auditing.persistence.masker;

final class MaskerConstants {

	static final String STRING_MASK = "########";
	static final int NUMBER_MASK = 9999;
	static final String URI_STRING_MASK = "xxxxxxxx";

	private MaskerConstants() {

	}
}
