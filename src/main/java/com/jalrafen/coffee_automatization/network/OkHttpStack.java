/*
 * Lets Volley send requests through OkHttp. executeRequest builds an OkHttp call from the Volley
 * request, runs it synchronously on the calling thread and converts the reply into Volley's
 * HttpResponse. One OkHttpClient is shared, and each request gets a derived client whose connect,
 * read and write timeouts all equal the request's timeout.
 */
package com.jalrafen.coffee_automatization.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Volley stack that sends each request with OkHttp. Headers with a null value are not sent; the
 * body is sent only for POST, PUT and PATCH, as in Volley's HurlStack.
 */
public class OkHttpStack extends BaseHttpStack {

    /** Indexed by Volley's Request.Method codes (GET = 0 ... PATCH = 7). */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    private final OkHttpClient mClient = new OkHttpClient();

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        int timeout = request.getTimeoutMs();
        // newBuilder shares the base client's connection pool and dispatcher, so setting
        // per-request timeouts does not create a new pool.
        OkHttpClient client = mClient.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // The request's headers are copied first, so additionalHeaders override same-named entries
        // without changing the map that getHeaders returned.
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getValue() != null)
                builder.header(header.getKey(), header.getValue());
        }

        int method = request.getMethod();
        RequestBody body = null;
        if (method == Request.Method.POST || method == Request.Method.PUT || method == Request.Method.PATCH) {
            byte[] content = request.getBody();
            // A null body becomes an empty array, because OkHttp rejects a null body for POST, PUT
            // and PATCH.
            body = RequestBody.create(MediaType.parse(request.getBodyContentType()),
                    content == null ? new byte[0] : content);
        }
        // The array index equals the Volley method code, so for example PUT = 2 selects
        // METHODS[2].
        builder.method(METHODS[method], body);

        // try-with-resources closes the response, which releases the connection once the body
        // bytes have been read.
        try (Response response = client.newCall(builder.build()).execute()) {
            List<Header> responseHeaders = new ArrayList<>();
            Headers h = response.headers();
            for (int i = 0; i < h.size(); i++)
                responseHeaders.add(new Header(h.name(i), h.value(i)));
            // The whole body is read into memory. Non-2xx codes come back as ordinary responses,
            // and Volley's network layer decides what counts as an error.
            return new HttpResponse(response.code(), responseHeaders, response.body().bytes());
        }
    }
}
