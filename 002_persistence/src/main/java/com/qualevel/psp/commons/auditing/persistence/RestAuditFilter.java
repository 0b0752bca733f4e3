/*
 * Audits matching REST calls as RestTxn records in two saves around the downstream chain. A
 * request is audited only when auditing is enabled, its URI fits the accept pattern and it is not
 * form-urlencoded. The request is first wrapped so its body can be read and then replayed. A
 * record with the masked request body, ids, resource data, client address and mode headers is
 * saved before the chain runs. The response is buffered during the chain; its masked body, status,
 * error headers and elapsed time then go into the same record, which is saved again after the
 * buffered body is copied to the client.
 */
package com.qualevel.psp.commons.auditing.persistence;

import com.qualevel.psp.commons.auditing.persistence.domain.RestTxn;
import com.qualevel.psp.commons.auditing.persistence.domain.RestTxnError;
import com.qualevel.psp.commons.auditing.persistence.masker.Masker;
import com.qualevel.psp.commons.auditing.persistence.repository.RestTxnRepository;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.StopWatch;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.util.ContentCachingRequestWrapper;
import org.springframework.web.util.ContentCachingResponseWrapper;

/**
 * Audit filter to capture REST transactions.
 */
public class RestAuditFilter extends OncePerRequestFilter {

    /**
     * Response headers read after the chain; only the presence of the code header decides whether
     * an error is attached to the record.
     */
    public static final String HEADER_X_APPLICATION_ERROR_CODE = "X-Application-Error-Code";
    public static final String HEADER_X_APPLICATION_ERROR_MESSAGE = "X-Application-Error-Message";
    public static final String HEADER_X_APPLICATION_ERROR_DESCRIPTION = "X-Application-Error-Description";

    private static final String URL_NOT_PRESENT = "URL NOT PRESENT";
    private static final String EMULATE_ERROR_CODE_HEADER = "Emulate-Error-Code";
    private static final String SIMULATOR_HEADER = "Simulator";
    private static final String FORWARDSLASH = "/";
    // Maximum length of the stored resource type code
    private static final int MAX_RESOURCE_TYPE_CODE_LENGTH = 20;
    /**
     * Fixed at construction by the configuration bean; a null pattern makes shouldAudit always
     * false.
     */
    private final Pattern acceptAuditPattern;
    private final Masker masker;
    private final Boolean restTxnLoggingEnabled;

    /**
     * Set by field injection rather than the constructor, so it stays null if the filter is built
     * with new outside the container.
     */
    @Autowired
    private RestTxnRepository restTxnRepository;

    /**
     * Creates the audit filter.
     * @param masker provided by the spring context
     * @param acceptAuditPattern specifies the URLs to audit
     * @param restTxnLoggingEnabled specifies if logging is enabled or not
     */
    RestAuditFilter(final Masker masker, final Pattern acceptAuditPattern, Boolean restTxnLoggingEnabled) {
        this.masker = masker;
        this.acceptAuditPattern = acceptAuditPattern;
        this.restTxnLoggingEnabled = restTxnLoggingEnabled;
    }

    /**
     * Any text that UUID.fromString rejects counts as not a UUID.
     */
    private static boolean isUuid(final String value) {
        try {
            UUID.fromString(value);
            return true;
        } catch (IllegalArgumentException ie) {
            return false;
        }
    }

    /**
     * Parses from position 0 with the default-locale format and accepts only if the whole string
     * was consumed: "42" ends at index 2, length 2, true; "42ab" stops at 2, length 4, false; an
     * empty string gives 0 == 0, true.
     */
    static boolean isNumber(final String value) {
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        formatter.parse(value, pos);

        return value.length() == pos.getIndex();
    }

    @Override
    protected void doFilterInternal(final HttpServletRequest request, final HttpServletResponse response, final FilterChain filterChain)
            throws ServletException, IOException {

        // shouldAudit is evaluated first, so a non-matching request never touches the logging flag
        // or the repository.
        if (shouldAudit(request) && this.restTxnLoggingEnabled) {

            // Wrapping must happen before auditRequestBody, which reads the body from the wrapper
            // and then resets it for the chain.
            HttpServletRequestWrapper requestWrapper = convertRequest(request);
            // Started before the first save, so the recorded execution time includes that save as
            // well as the downstream processing.
            StopWatch stopWatch = new StopWatch();
            stopWatch.start();

            // Save the request part before the request is processed.
            RestTxn restTxn = new RestTxn();
            this.auditRequestBody(requestWrapper, restTxn);
            // The instance returned by save is kept and updated after the chain, so the second
            // save writes to the same record.
            restTxn = this.restTxnRepository.save(restTxn);

            ContentCachingResponseWrapper contentCachingResponse = new ContentCachingResponseWrapper(response);

            // Downstream code receives the wrappers, so it reads the replayed request body and
            // writes into the response buffer.
            filterChain.doFilter(requestWrapper, contentCachingResponse);

            // If the chain throws, this step is skipped, and the stored record keeps only its
            // request fields.
            auditResponseBody(stopWatch, restTxn, contentCachingResponse);
        } else {
            filterChain.doFilter(request, response);
        }

    }

    private void auditResponseBody(final StopWatch stopWatch, RestTxn restTxn, final ContentCachingResponseWrapper contentCachingResponse)
            throws IOException {
        // The buffered bytes are decoded with the response's own character encoding before the
        // masker sees them with the content type.
        String responseBody = this.masker.maskContent(
                contentCachingResponse.getContentType(),
                new String(contentCachingResponse.getContentAsByteArray(), contentCachingResponse.getCharacterEncoding()));
        restTxn.setResponseDocument(responseBody);
        restTxn.setHttpStatusCode(contentCachingResponse.getStatus());
        updateRestTxnIfHeaderError(restTxn, contentCachingResponse);

        stopWatch.stop();
        restTxn.setExecutionTime(stopWatch.getTotalTimeMillis());

        // Without this copy the client would get an empty body, because everything written
        // downstream is held in the wrapper's buffer.
        contentCachingResponse.copyBodyToResponse();

        this.restTxnRepository.save(restTxn);
    }

    /**
     * Only a POST with a multipart/form-data content type gets a content-caching wrapper, reused
     * if the request already is one. Every other request, including a multipart PUT, is fully
     * buffered by the resettable wrapper here.
     */
    HttpServletRequestWrapper convertRequest(HttpServletRequest request) {
        if (!isMultipartPostRequest(request)) {
            return new ResettableStreamRequestWrapper(request);
        } else {
            return (request instanceof ContentCachingRequestWrapper) ? (ContentCachingRequestWrapper) request
                    : new ContentCachingRequestWrapper(request);
        }
    }

    private boolean isMultipartPostRequest(HttpServletRequest request) {
        // The content type of a multipart body carries its boundary, e.g. "multipart/form-data; boundary=x".
        return StringUtils.startsWithIgnoreCase(request.getContentType(), "multipart/form-data") && HttpMethod.POST.toString().equals(request.getMethod());
    }

    /**
     * For multipart content or any wrapper other than the resettable one, the body stays "", so
     * the masker receives an empty string.
     */
    void auditRequestBody(final HttpServletRequest request, RestTxn restTxn) {

        String requestBody = "";

        if (!StringUtils.startsWithIgnoreCase(request.getContentType(), "multipart/form-data") && request instanceof ResettableStreamRequestWrapper) {
            ResettableStreamRequestWrapper resettableRequest = (ResettableStreamRequestWrapper) request;

            requestBody = resettableRequest.getString();

            // Gives the downstream chain a fresh stream positioned at the start of the buffered
            // bytes.
            resettableRequest.resetInputStream();
        }
        requestBody = this.masker.maskContent(request.getContentType(), requestBody);

        setRestTxnInfo(request, restTxn, requestBody);

        setRestTxnLiveMode(request, restTxn);

        setRestTxnSimulatorMode(request, restTxn);
    }

    private void setRestTxnInfo(final HttpServletRequest request, RestTxn restTxn, String requestBody) {
        // Values come from the logging context of the current thread; each one is replaced by a
        // random UUID when absent.
        String id = MDC.get("X-INTERNAL-REQUEST-ID");
        String correlationId = MDC.get("X-INTERNAL-CORRELATION-ID");
        String httpMethod = request.getMethod();

        restTxn.setHttpMethod(httpMethod);
        restTxn.setRequestDate(new DateTime());
        // A present id must be valid UUID text, otherwise UUID.fromString throws and the request
        // fails before the chain runs.
        restTxn.setId(id == null ? UUID.randomUUID() : UUID.fromString(id));
        restTxn.setCorrelationId(correlationId == null ? UUID.randomUUID().toString() : correlationId);
        // Placeholders; the resource id and type code are overwritten below, and the API key id
        // keeps this value.
        restTxn.setResourceId("tbd");
        restTxn.setResourceTypeCode("tbd");
        restTxn.setApiKeyInternalId("tbd");
        restTxn.setRequestDocument(requestBody);
        // Must follow setId, because POST and paginated GET requests use the request id as the
        // resource id.
        restTxn.setResourceId(getResourceId(restTxn.getId().toString(), request.getRequestURI(), httpMethod));
        restTxn.setResourceTypeCode(getResourceCode(request.getRequestURI(), httpMethod));
        restTxn.setIpAddress(getIpAddress(request));
        restTxn.setRequestUrl(request.getRequestURL() == null ? URL_NOT_PRESENT : request.getRequestURL().toString());
    }

    private void setRestTxnSimulatorMode(final HttpServletRequest request, RestTxn restTxn) {
        // Header values are stored as sent, or null when the header is missing.
        restTxn.setSimulatorMode(request.getHeader(SIMULATOR_HEADER));
        restTxn.setEmulateErrorCode(request.getHeader(EMULATE_ERROR_CODE_HEADER));
    }

    private void setRestTxnLiveMode(final HttpServletRequest request, RestTxn restTxn) {
        // by default we set the LiveMode on.
        restTxn.setLiveMode(true);

        // only if the Live-Mode header was explicitly set to false, we set false for restTxn.
        // otherwise, it is true.
        String liveMode = request.getHeader("Live-Mode");
        // The match is exact and case-sensitive, so "False" or "FALSE" leave live mode on.
        if ("false".equals(liveMode)) {
            restTxn.setLiveMode(false);
        }
    }


    private void updateRestTxnIfHeaderError(final RestTxn restTxn, final ContentCachingResponseWrapper contentCachingResponse) {
        // Take the error code, message and description from the response headers.
        if (contentCachingResponse.getHeader(HEADER_X_APPLICATION_ERROR_CODE) != null) {
            // Message and description are null when only the code header is present.
            RestTxnError restTxnError = new RestTxnError();
            restTxnError.setCode(contentCachingResponse.getHeader(HEADER_X_APPLICATION_ERROR_CODE));
            restTxnError.setMessage(contentCachingResponse.getHeader(HEADER_X_APPLICATION_ERROR_MESSAGE));
            restTxnError.setDescription(contentCachingResponse.getHeader(HEADER_X_APPLICATION_ERROR_DESCRIPTION));
            restTxn.setRestTxnError(restTxnError);
        }
    }

    /**
     * RequestMethod.valueOf throws IllegalArgumentException for a method name it does not know.
     * Example: GET /v1/orders has last token "orders", so it is paginated; GET /v1/orders/42 ends
     * in a number, so it is not.
     */
    private boolean isPaginatedGetQuery(final String requestUri, final String httpMethod) {
        // {UUID-value} or {long-number} as last token means a single resource
        // {POST-Method} is not under pagination
        if (RequestMethod.valueOf(httpMethod).equals(RequestMethod.GET)) {
            if (requestUri.contains("?")) {
                return true;
            } else {
                String[] tokens = requestUri.split(FORWARDSLASH);
                // split drops trailing empty strings, so "/v1/orders/" still yields "orders" as
                // the last token.
                String token = tokens[tokens.length - 1];
                return !(isUuid(token) || isNumber(token));
            }
        }
        return false;
    }

    /**
     * Examples: POST /v1/orders gives the request id; GET /v1/orders gives the request id; DELETE
     * /v1/orders/42 gives "42".
     */
    protected String getResourceId(final String id,
                                   final String requestUri,
                                   final String httpMethod) {
        // if method is POST, then it is a create event, then the request id is the resource id
        // if method is GET and it is a paginated query, then the request id is also the resource id
        // otherwise the last token of the URI is the resource id
        if (RequestMethod.valueOf(httpMethod).equals(RequestMethod.POST) || isPaginatedGetQuery(requestUri, httpMethod)) {
            return id;
        } else {
            String[] tokens = requestUri.split(FORWARDSLASH);
            return tokens[tokens.length - 1];
        }
    }

    /**
     * Examples: POST /v1/orders gives "orders"; GET /v1/orders?page=2 gives "orders"; GET
     * /v1/orders/42 uses the token before the id, also "orders".
     */
    protected String getResourceCode(final String requestUri,
                                     final String httpMethod) {
        String token;
        String[] tokens = requestUri.split(FORWARDSLASH);
        if (RequestMethod.valueOf(httpMethod).equals(RequestMethod.POST)) {
            token = tokens[tokens.length - 1];
        } else {
            if (isPaginatedGetQuery(requestUri, httpMethod)) {
                token = tokens[tokens.length - 1];
                if (StringUtils.contains(token, "?")) {
                    token = StringUtils.substring(token, 0, token.indexOf('?'));
                }
            } else {
                token = tokens[tokens.length - 2];
            }
        }
        // Tokens of 20 characters or fewer are returned whole; longer ones are cut to the first
        // 20.
        return StringUtils.substring(token, 0, MAX_RESOURCE_TYPE_CODE_LENGTH);
    }

    /**
     * Returns the first address of the X-FORWARDED-FOR header, or the remote address
     * if the request has no X-FORWARDED-FOR header.
     */
    String getIpAddress(final HttpServletRequest request) {
        String ipAddress = request.getHeader("X-FORWARDED-FOR");
        if (ipAddress == null) {
            ipAddress = request.getRemoteAddr();
        }
        String[] ips = ipAddress.split(",");
        return ips[0];
    }

    protected boolean shouldAudit(final HttpServletRequest request) {
        // The content type is checked before the pattern.
        return !isContentTypeApplicationFormUrlEncoded(request.getContentType()) && ExecuteFilter.evaluate(request, getAcceptAuditPattern());
    }

    private boolean isContentTypeApplicationFormUrlEncoded(String contentType) {
        // A substring match, so "application/x-www-form-urlencoded; charset=UTF-8" is excluded
        // too.
        return contentType != null && contentType.contains(MediaType.APPLICATION_FORM_URLENCODED.toString());
    }

    Pattern getAcceptAuditPattern() {
        return this.acceptAuditPattern;
    }

}
