/*
 * Holds the masking settings bound from 'masker.*': body field names to mask, header names to
 * mask, and per-direction field names to drop from request or response bodies. All lists start
 * empty except headers, which start with cookie, x-xsrf-token and set-cookie and get them added
 * back on every setHeaders call.
 */
package com.qualevel.psp.commons.auditing.persistence.masker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("masker")
class MaskerProperties {

	private Exclude exclude = new Exclude();
	private Mask mask = new Mask();

	public Exclude getExclude() {
		return exclude;
	}

	public void setExclude(Exclude exclude) {
		this.exclude = exclude;
	}

	public Mask getMask() {
		return mask;
	}

	public void setMask(Mask mask) {
		this.mask = mask;
	}

	static class Exclude {
		private ExcludeEntry request = new ExcludeEntry();
		private ExcludeEntry response = new ExcludeEntry();

		public ExcludeEntry getRequest() {
			return request;
		}

		public void setRequest(ExcludeEntry request) {
			this.request = request;
		}

		public ExcludeEntry getResponse() {
			return response;
		}

		public void setResponse(ExcludeEntry response) {
			this.response = response;
		}
	}

	static class ExcludeEntry {
		/**
		 * These names are compared exactly, including case, against JSON keys and XML local names
		 * for the matching direction.
		 */
		private List<String> fields = new ArrayList<>();

		public List<String> getFields() {
			return fields;
		}

		public void setFields(List<String> fields) {
			this.fields = fields;
		}
	}

	static class Mask {

		private static final String COOKIE_HEADER = "cookie";
		private static final String X_XSRF_TOKEN_HEADER = "x-xsrf-token";
		private static final String SET_COOKIE_HEADER = "set-cookie";

		private boolean creditCardNumbers = true;
		/**
		 * Compared exactly against JSON keys, form keys, and XML element and attribute local
		 * names.
		 */
		private List<String> fields = new ArrayList<>();
		private List<String> headers = new ArrayList<>();

		Mask() {
			headers.add(COOKIE_HEADER);
			headers.add(X_XSRF_TOKEN_HEADER);
			headers.add(SET_COOKIE_HEADER);
		}

		public boolean isCreditCardNumbers() {
			return creditCardNumbers;
		}

		public void setCreditCardNumbers(boolean maskCreditCardNumbers) {
			this.creditCardNumbers = maskCreditCardNumbers;
		}

		public List<String> getFields() {
			return fields;
		}

		public void setFields(List<String> fields) {
			this.fields = fields;
		}

		public List<String> getHeaders() {
			// Returns a new lowercased copy on every call, so editing the result leaves the
			// settings unchanged.
			return headers.stream()
					.map(header -> header.toLowerCase(Locale.UK))
					.collect(Collectors.toList());
		}

		public void setHeaders(List<String> headers) {
			// Copies the given list and adds back each default that is absent. The check is
			// case-sensitive, so supplying 'Cookie' also adds 'cookie', and getHeaders then
			// returns it twice.
			this.headers = new ArrayList<>(headers);
			if (!this.headers.contains(COOKIE_HEADER)) {
				this.headers.add(COOKIE_HEADER);
			}
			if (!this.headers.contains(X_XSRF_TOKEN_HEADER)) {
				this.headers.add(X_XSRF_TOKEN_HEADER);
			}
			if (!this.headers.contains(SET_COOKIE_HEADER)) {
				this.headers.add(SET_COOKIE_HEADER);
			}
		}
	}
}
