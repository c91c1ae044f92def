package com.zalvivan.corelibrary.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Executes {@link HttpRequest}s over java.net.HttpURLConnection.
 * 
 * @class HttpClient
 */
public class HttpClient
{
    private boolean mAllowNotTrustedCert;
    private int mConnectionTimeoutMillis;
    private int mSocketTimeoutMillis;

    /**
     * @param allowNotTrustedCert when true, HTTPS requests accept any certificate and any host
     *            name
     * @param connectionTimeoutMillis the time allowed to connect
     * @param socketTimeoutMillis the time allowed to wait for data while reading
     */
    public HttpClient(boolean allowNotTrustedCert, int connectionTimeoutMillis, int socketTimeoutMillis)
    {
        mAllowNotTrustedCert = allowNotTrustedCert;
        mConnectionTimeoutMillis = connectionTimeoutMillis;
        mSocketTimeoutMillis = socketTimeoutMillis;
    }

    /**
     * Sends the request and returns the response with its status line, all its headers and an
     * entity over the body. The body is not read here: the caller reads the entity's content,
     * which is the error body for a status of 400 and above.
     * 
     * @throws IOException when the request cannot be sent or the response cannot be received
     */
    public HttpResponse execute(HttpRequest request) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) request.getURI().toURL().openConnection();

        if (mAllowNotTrustedCert && connection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
            httpsConnection.setSSLSocketFactory(getTrustAllSocketFactory());
            httpsConnection.setHostnameVerifier(new HostnameVerifier()
            {
                @Override
                public boolean verify(String hostname, SSLSession session)
                {
                    return true;
                }
            });
        }

        connection.setConnectTimeout(mConnectionTimeoutMillis);
        connection.setReadTimeout(mSocketTimeoutMillis);
        connection.setRequestMethod(request.getMethod());

        for (Header header : request.getHeaders()) {
            connection.addRequestProperty(header.getName(), header.getValue());
        }

        HttpEntity requestEntity = request.getEntity();
        if (requestEntity != null) {
            connection.setDoOutput(true);
            if (requestEntity.getContentType() != null) {
                connection.setRequestProperty("Content-Type", requestEntity.getContentType().getValue());
            }

            long length = requestEntity.getContentLength();
            if (length >= 0) {
                connection.setFixedLengthStreamingMode((int) length);
            }
            else {
                connection.setChunkedStreamingMode(0);
            }

            OutputStream os = connection.getOutputStream();
            try {
                requestEntity.writeTo(os);
            }
            finally {
                os.close();
            }
        }

        int statusCode = connection.getResponseCode();

        BasicHttpResponse response = new BasicHttpResponse(
                new BasicStatusLine(HttpVersion.HTTP_1_1, statusCode, connection.getResponseMessage()));

        // Field 0 of HttpURLConnection is the status line, which has no key.
        for (int i = 0; connection.getHeaderFieldKey(i) != null || connection.getHeaderField(i) != null; i++) {
            if (connection.getHeaderFieldKey(i) != null) {
                response.addHeader(connection.getHeaderFieldKey(i), connection.getHeaderField(i));
            }
        }

        InputStream content;
        if (statusCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
            content = connection.getErrorStream();
            // A failed response without a body has no error stream.
            if (content == null) {
                content = new ByteArrayInputStream(new byte[0]);
            }
        }
        else {
            content = connection.getInputStream();
        }

        BasicHttpEntity responseEntity = new BasicHttpEntity();
        responseEntity.setContent(content);
        responseEntity.setContentLength(connection.getContentLength());
        responseEntity.setContentType(connection.getContentType());
        responseEntity.setContentEncoding(connection.getContentEncoding());
        response.setEntity(responseEntity);

        return response;
    }

    private SSLSocketFactory getTrustAllSocketFactory() throws IOException
    {
        TrustManager trustAll = new X509TrustManager()
        {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType)
            {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType)
            {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers()
            {
                return new X509Certificate[0];
            }
        };

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] { trustAll }, new SecureRandom());
            return sslContext.getSocketFactory();
        }
        catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
