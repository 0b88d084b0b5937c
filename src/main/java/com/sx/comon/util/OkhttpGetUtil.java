/*
 * Makes blocking GET requests through one shared OkHttp client and returns the raw body bytes.
 */
package com.sx.comon.util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkhttpGetUtil {
    /**
     * Shared by all instances so connections are pooled; connects give up after 10 seconds and
     * reads after 20.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * GETs the url and returns the body bytes. A failed request or a non-2xx answer throws an
     * unchecked exception, so callers' catch blocks (e.g. the splash's built-in config) take over.
     */
    public byte[] Okget(String url) {
        // Runs on the calling thread and blocks until the answer or a timeout, so it must not be
        // called from the main thread.
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IllegalStateException("HTTP " + response.code() + " for " + url);
            }
            // The whole body is read into memory before the response is closed by the try block.
            return response.body().bytes();
        } catch (IOException e) {
            throw new IllegalStateException("GET failed for " + url, e);
        }
    }
}
