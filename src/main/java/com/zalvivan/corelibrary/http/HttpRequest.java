package com.zalvivan.corelibrary.http;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * An HTTP request for {@link HttpClient}: the URI, the method, the headers and an optional entity
 * sent as the body.
 * 
 * @class HttpRequest
 */
public class HttpRequest
{
    private URI mURI;
    private String mMethod;
    private List<Header> mHeaders = new ArrayList<Header>();
    private HttpEntity mEntity;

    /**
     * @param uri the address of the request
     * @param method the HTTP method, e.g. "GET" or "POST"
     */
    public HttpRequest(URI uri, String method)
    {
        mURI = uri;
        mMethod = method;
    }

    public URI getURI()
    {
        return mURI;
    }

    public String getMethod()
    {
        return mMethod;
    }

    /**
     * Adds a header. A name added twice is sent twice.
     */
    public void addHeader(String name, String value)
    {
        mHeaders.add(new BasicHeader(name, value));
    }

    public List<Header> getHeaders()
    {
        return mHeaders;
    }

    /**
     * Sets the body of the request; its content type is sent as the Content-Type header.
     */
    public void setEntity(HttpEntity entity)
    {
        mEntity = entity;
    }

    public HttpEntity getEntity()
    {
        return mEntity;
    }
}
