/*
 * Stores the code, message and description of an audited error as a separate entity, which RestTxn
 * reaches through a one-to-one cascade.
 */
package com.qualevel.psp.commons.auditing.persistence.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;

/**
 * The X-Application-Error-* headers of an audited response, stored with its RestTxn.
 */
@Entity
public class RestTxnError {

    /**
     * Hibernate's uuid2 generator fills this string id when the row is first persisted. That is
     * why there is no setter, and getId returns null before the row is saved.
     */
    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid2")
    private String id;

    private String code;

    private String message;

    private String description;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
