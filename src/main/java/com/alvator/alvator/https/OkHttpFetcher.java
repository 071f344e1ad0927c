/*
 * Glide data fetcher that downloads a GlideUrl with the OkHttpClient it is given and hands Glide
 * the response body as an InputStream. loadData builds the request, copies every header from the
 * GlideUrl, runs it synchronously and keeps the body and stream in fields. cleanup later closes
 * both. Because those fields are per instance, each fetcher serves one load at a time.
 */
package com.alvator.alvator.https;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 获取具体数据的类
 */
public class OkHttpFetcher implements com.bumptech.glide.load.data.DataFetcher {
    /**
     * stream and responseBody are kept so that cleanup() can close them after loadData.
     */
    private final OkHttpClient client;
    private final GlideUrl glideUrl;
    private InputStream stream;
    private ResponseBody responseBody;

    public OkHttpFetcher(OkHttpClient client, GlideUrl glideUrl) {
        this.client = client;
        this.glideUrl = glideUrl;
    }

    @Override
    public String getId() {
        // Glide uses the URL's cache key as this fetch's identity, so two GlideUrls with equal
        // keys are treated as the same data.
        return glideUrl.getCacheKey();
    }

    @Override
    public void cancel() {
        // do nothing.
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        Request.Builder requestBuilder = new Request.Builder().url(glideUrl.toStringUrl());
        for (Map.Entry<String, String> headerEntry : glideUrl.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.addHeader(key, headerEntry.getValue());
        }
        Request request = requestBuilder.build();
        // execute() blocks the calling thread until the response arrives, and a network failure
        // reaches Glide as an IOException.
        Response response = client.newCall(request).execute();
        responseBody = response.body();
        // On a failed response, the body stays in responseBody and is released by cleanup().
        if (response.isSuccessful()) {
            long contentLength = responseBody.contentLength();
            // Wrapping the stream with the declared content length lets Glide notice a body cut
            // short; contentLength is -1 when the server gives none.
            stream = com.bumptech.glide.util.ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
        } else {
            throw new IOException("Request failed with code: " + response.code());
        }
        return stream;
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignored
        }
        if (responseBody != null) {
            responseBody.close();
        }
    }
}
