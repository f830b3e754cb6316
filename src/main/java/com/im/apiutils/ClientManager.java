/*
 * Sends GET and form PUT requests through OkHttpClientManager's shared client. Both build a
 * Request and hand it to call, which enqueues it. On OkHttp's background thread, call reads the
 * body, decides success and parses the body. It then posts the outcome to OkHttpClientManager.main
 * so the callback runs there. One instance is shared through getInstance, and one Gson is reused
 * for all parsing.
 */
package com.im.apiutils;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.velrorix.imservice.manager.http.OkHttpClientManager;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * The IM side's HTTP calls, on the client and settings of OkHttpClientManager. An answer reaches
 * the callback on the main thread: onSucess with the body parsed as getType() (the raw body when
 * that is null or String), onError with an HTTP error or an unreadable body, onFailed when the
 * server can't be reached.
 */
public class ClientManager {
    private static final ClientManager instance = new ClientManager();
    private final Gson gson = new Gson();

    /**
     * getType decides how the body is parsed; for each request, call invokes one of the three
     * result methods.
     */
    public abstract static class ClientResponse<T> {
        public abstract Type getType();

        public abstract void onSucess(T result);

        public abstract void onError(int code, String body);

        public abstract void onFailed(Request request, IOException e);
    }

    public static ClientManager getInstance() {
        return instance;
    }

    public <T> void get(String url, ClientResponse<T> response) {
        call(OkHttpClientManager.request(url).build(), response);
    }

    public <T> void put(String url, HashMap<String, String> params, ClientResponse<T> response) {
        call(OkHttpClientManager.request(url).put(OkHttpClientManager.form(params).build()).build(), response);
    }

    private <T> void call(final Request request, final ClientResponse<T> response) {
        OkHttpClientManager.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request r, final IOException e) {
                OkHttpClientManager.main.post(new Runnable() {
                    public void run() {
                        response.onFailed(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Response r) throws IOException {
                final int code = r.code();
                // The body is read here, once, because both the parsed result and onError need it.
                final String body = r.body().string();
                Object result = null;
                boolean ok = r.isSuccessful();
                Type type = response.getType();
                try {
                    // Parsing also runs for non-2xx answers. With String.class or null the raw
                    // text is passed unchanged. With any other type, a body Gson can't parse
                    // throws a RuntimeException and turns the call into onError, even when the
                    // code was 200.
                    result = type == null || type == String.class ? body : gson.fromJson(body, type);
                } catch (RuntimeException e) {
                    ok = false;
                }
                // Copied into final locals so the posted Runnable can read them.
                final Object value = result;
                final boolean success = ok;
                OkHttpClientManager.main.post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    public void run() {
                        // The unchecked cast holds only if getType describes the same T the
                        // callback declares.
                        if (success) response.onSucess((T) value);
                        else response.onError(code, body);
                    }
                });
            }
        });
    }
}
