/*
 * Collects an error code, cause, details and self links for a concrete builder, whose build turns
 * them into the exception. Each setter returns the builder itself, so calls can be chained.
 */
package com.qualevel.psp.commons.errorhandling.exceptions;

import com.qualevel.psp.commons.errorhandling.ErrorCode;

import java.util.ArrayList;
import java.util.List;

import org.springframework.hateoas.Link;

/**
 * Fluent base of every exception builder: T is the exception built, B the concrete builder that
 * each setter returns.
 */
public abstract class AbstractBuilder<T extends OneplatformException, B extends AbstractBuilder<T, B>> {

    /**
     * Package-private so that builders in this package can read these fields in build.
     */
    ErrorCode errorCode;
    Throwable cause;
    private final List<String> details = new ArrayList<>();
    private final List<Link> selfLinks = new ArrayList<>();

    public B errorCode(final ErrorCode errorCode) {
        this.errorCode = errorCode;
        return self();
    }

    public B cause(final Throwable cause) {
        this.cause = cause;
        return self();
    }

    public B detail(final String detail) {
        details.add(detail);
        return self();
    }

    /**
     * Each value goes through detail in the given order; duplicates are kept.
     */
    public B details(final String... details) {
        for (String detail : details) {
            detail(detail);
        }
        return self();
    }

    public String[] getDetails() {
        return details.toArray(new String[0]);
    }

    /**
     * Returns the live list, so links are added by calling add on it.
     */
    public List<Link> getSelfLinks() {
        return selfLinks;
    }

    public abstract T build();

    /**
     * The cast holds as long as each subclass passes itself as B.
     */
    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }
}
