/*
 * Maps the audit table as a JPA entity with plain accessors; the audit filter fills one instance
 * per audited call, and the repository stores it. Its related RestTxnError row is saved and
 * removed together with it through the cascade. The request date is kept as a java.util.Date but
 * read and written as a Joda DateTime.
 */
package com.qualevel.psp.commons.auditing.persistence.domain;

import java.util.Date;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.joda.time.DateTime;

/**
 * One audited REST call: the masked request and response, who sent it and how it ended. The id
 * is the request id the audit filter sets.
 */
@Entity
public class RestTxn {

    @Id
    private UUID id;

    private String httpMethod;

    @Temporal(TemporalType.TIMESTAMP)
    private Date requestDate;

    private String correlationId;

    /**
     * In the filter test, a single-item path gives its id segment (42 for /v1/payments/42), while
     * a collection read or a POST gets the transaction's own id as text.
     */
    private String resourceId;

    /**
     * The path segment that names the resource type; payments in the tests.
     */
    private String resourceTypeCode;

    private String apiKeyInternalId;

    @Lob
    private String requestDocument;

    @Lob
    private String responseDocument;

    /**
     * The HTTP status sent back to the client, e.g. 400.
     */
    private Integer httpStatusCode;

    private Long executionTime;

    private String ipAddress;

    private String requestUrl;

    /**
     * Taken from the Live-Mode header; the row records true in the test where that header is
     * absent.
     */
    private Boolean liveMode;

    /**
     * Copied from the Simulator header, e.g. EXTERNAL.
     */
    private String simulatorMode;

    /**
     * Copied from the Emulate-Error-Code header.
     */
    private String emulateErrorCode;

    /**
     * Cascade ALL persists a new RestTxnError together with this row and deletes it along with the
     * row.
     */
    @OneToOne(cascade = CascadeType.ALL)
    private RestTxnError restTxnError;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    /**
     * Both conversions pass null through, so an unset date stays null instead of failing.
     */
    public DateTime getRequestDate() {
        return requestDate == null ? null : new DateTime(requestDate);
    }

    public void setRequestDate(DateTime requestDate) {
        this.requestDate = requestDate == null ? null : requestDate.toDate();
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceTypeCode() {
        return resourceTypeCode;
    }

    public void setResourceTypeCode(String resourceTypeCode) {
        this.resourceTypeCode = resourceTypeCode;
    }

    public String getApiKeyInternalId() {
        return apiKeyInternalId;
    }

    public void setApiKeyInternalId(String apiKeyInternalId) {
        this.apiKeyInternalId = apiKeyInternalId;
    }

    public String getRequestDocument() {
        return requestDocument;
    }

    public void setRequestDocument(String requestDocument) {
        this.requestDocument = requestDocument;
    }

    public String getResponseDocument() {
        return responseDocument;
    }

    public void setResponseDocument(String responseDocument) {
        this.responseDocument = responseDocument;
    }

    public Integer getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(Integer httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public Long getExecutionTime() {
        return executionTime;
    }

    public void setExecutionTime(Long executionTime) {
        this.executionTime = executionTime;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public Boolean getLiveMode() {
        return liveMode;
    }

    public void setLiveMode(Boolean liveMode) {
        this.liveMode = liveMode;
    }

    public String getSimulatorMode() {
        return simulatorMode;
    }

    public void setSimulatorMode(String simulatorMode) {
        this.simulatorMode = simulatorMode;
    }

    public String getEmulateErrorCode() {
        return emulateErrorCode;
    }

    public void setEmulateErrorCode(String emulateErrorCode) {
        this.emulateErrorCode = emulateErrorCode;
    }

    public RestTxnError getRestTxnError() {
        return restTxnError;
    }

    public void setRestTxnError(RestTxnError restTxnError) {
        this.restTxnError = restTxnError;
    }
}
