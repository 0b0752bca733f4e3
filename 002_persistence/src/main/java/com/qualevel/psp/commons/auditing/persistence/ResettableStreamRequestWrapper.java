package com.qualevel.psp.commons.auditing.persistence;

import com.google.common.io.ByteStreams;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Request wrapper that buffers the whole request body so it can be read by the RestAuditFilter and then
 * replayed for any controllers (or other filters) further down the chain.
 *
 * NOTE: This wrapper should ONLY be used for non multipart requests and it is the responsibility of the consumer to make
 * sure that the stream has not been consumed.
 */
public class ResettableStreamRequestWrapper extends HttpServletRequestWrapper {
    private final HttpServletRequest httpServletRequest;
    private final ResettableServletInputStream servletInputStream;
    private byte[] rawData;
    private String characterEncoding;

    /**
     * Default constructor.
     * @param request the HttpServletRequest which will be used to construct a new resettable stream request.
     */
    public ResettableStreamRequestWrapper(final HttpServletRequest request) {
        super(request);

        this.httpServletRequest = request;
        this.servletInputStream = new ResettableServletInputStream();

        setCharacterEncoding();

        try {
            this.rawData = ByteStreams.toByteArray(this.httpServletRequest.getInputStream());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        this.servletInputStream.stream = new ByteArrayInputStream(rawData);
    }

    /**
     * Set this object's character encoding field.
     */
    private void setCharacterEncoding() {

        if (httpServletRequest.getCharacterEncoding() == null) {
            this.characterEncoding = StandardCharsets.UTF_8.name();
        } else {
            this.characterEncoding = httpServletRequest.getCharacterEncoding();
        }
    }

    @Override
    public ServletInputStream getInputStream() {
        return this.servletInputStream;
    }

    @Override
    public BufferedReader getReader() throws IOException {
        return new BufferedReader(new InputStreamReader(this.servletInputStream, characterEncoding));
    }

    @Override
    public String[] getParameterValues(String name) {
        return httpServletRequest.getParameterValues(name);
    }

    public Map<String, String[]> getParameterMap() {
        Map<String, String[]> parameterMap = new HashMap<>();

        for (String parameterName : Collections.list(getParameterNames())) {
            parameterMap.put(parameterName, getParameterValues(parameterName));
        }

        return parameterMap;
    }

    private static class ResettableServletInputStream extends ServletInputStream {
        InputStream stream;

        @Override
        public int read() throws IOException {
            return stream.read();
        }

        @Override
        public boolean isFinished() {
            return false;
        }

        @Override
        public boolean isReady() {
            return false;
        }

        @Override
        public void setReadListener(ReadListener readListener) {

        }
    }

    /**
     * Get the string associated with the requests input stream.
     * @return the string associated with the request's input stream.
     */
    public String getString() {
        try {
            return new String(this.rawData, this.characterEncoding);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Create a new input stream from the request's original rawData.
     */
    public void resetInputStream() {
        this.servletInputStream.stream = new ByteArrayInputStream(this.rawData);
    }
}
