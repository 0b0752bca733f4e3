/*
 * Holds the masking settings that Spring Boot binds under the "masker" prefix. Exclude lists field
 * names to drop entirely, with separate request and response entries. Mask lists field names to
 * hide, header names to hide, and a card-number flag. XmlMasker reads the exclude and mask field
 * lists through these getters on every lookup, so any change to the objects takes effect on the
 * next message masked. The header list keeps the cookie, x-xsrf-token and set-cookie defaults
 * whether it was filled by the constructor or by setHeaders.
 */
package com.qualevel.psp.ss.logging.masker;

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
        return this.exclude;
    }

    public void setExclude(Exclude exclude) {
        this.exclude = exclude;
    }

    public Mask getMask() {
        return this.mask;
    }

    public void setMask(Mask mask) {
        this.mask = mask;
    }

    static class Exclude {

        private ExcludeEntry request = new ExcludeEntry();

        private ExcludeEntry response = new ExcludeEntry();

        public ExcludeEntry getRequest() {
            return this.request;
        }

        public void setRequest(ExcludeEntry request) {
            this.request = request;
        }

        public ExcludeEntry getResponse() {
            return this.response;
        }

        public void setResponse(ExcludeEntry response) {
            this.response = response;
        }
    }


    static class ExcludeEntry {

        private List<String> fields = new ArrayList<>();

        public List<String> getFields() {
            return this.fields;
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

        private List<String> fields = new ArrayList<>();

        private List<String> headers = new ArrayList<>();

        /**
         * Seeding the defaults here keeps those three headers in the list even when the
         * configuration names no headers.
         */
        Mask() {
            this.headers.add(COOKIE_HEADER);
            this.headers.add(X_XSRF_TOKEN_HEADER);
            this.headers.add(SET_COOKIE_HEADER);
        }

        public boolean isCreditCardNumbers() {
            return this.creditCardNumbers;
        }

        public void setCreditCardNumbers(boolean maskCreditCardNumbers) {
            this.creditCardNumbers = maskCreditCardNumbers;
        }

        public List<String> getFields() {
            return this.fields;
        }

        public void setFields(List<String> fields) {
            this.fields = fields;
        }

        public List<String> getHeaders() {
            // Builds a new lowercased list on each call, so editing the returned list never
            // changes the stored headers; Locale.UK keeps the lowercasing the same whatever the
            // default locale is.
            return this.headers.stream().map(header -> header.toLowerCase(Locale.UK))
                    .collect(Collectors.toList());
        }

        public void setHeaders(List<String> headers) {
            // Copies the given list, so the caller's list is never modified; a null argument
            // throws NullPointerException here.
            this.headers = new ArrayList<>(headers);
            // The check is case-sensitive, so supplying "Cookie" still appends "cookie", and
            // getHeaders then returns "cookie" twice.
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
