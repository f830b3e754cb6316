/*
 * Sends the story app's HTTP requests through one shared OkHttp client. request builds each call:
 * localUrl rewrites its url, and the login token goes into a "token" header. getAsyn and postAsy
 * hand the call to enqueue. enqueue reads the body on OkHttp's thread and then posts the outcome
 * to the main looper, so each callback gets exactly one onResponse or onError there.
 */
package com.velrorix.imservice.manager.http;

import android.os.Handler;
import android.os.Looper;

import com.im.basemng.LoginManager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The story app's HTTP calls (OkHttp); each answer reaches its callback on the main thread. The
 * setting api.base.url points the app's hosts (*.example and 203.0.113.10) at the API
 * replacement on this machine: http://HOST/api/v3/x becomes api.base.url + v3/x.
 */
public class OkHttpClientManager {
    public static final OkHttpClient client = new OkHttpClient();
    public static final Handler main = new Handler(Looper.getMainLooper());

    /**
     * T is String for every call made in this class.
     */
    public abstract static class ResultCallback<T> {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }

    public static class RequestParams {
        private final Map<String, String> params = new HashMap<>();

        /**
         * A repeated key replaces the earlier value.
         */
        public void addParams(String key, String value) {
            params.put(key, value);
        }

        public Map<String, String> getParams() {
            return params;
        }
    }

    /** The url on this machine when api.base.url is set and the host is one of the app's. */
    public static String localUrl(String url) {
        String base = System.getProperty("api.base.url");
        HttpUrl u = HttpUrl.parse(url);
        // The url is left as it is when the property is unset, when the url cannot be parsed, or
        // when the host is not one of the app's.
        if (base == null || u == null || !(u.host().endsWith(".example") || u.host().equals("203.0.113.10"))) return url;
        // The base is joined with no separator, so it must end in "/". For example, the path
        // /api/v3/drama/read with the query id=5 becomes the base followed by v3/drama/read?id=5,
        // and /v3/x becomes the base followed by v3/x.
        return base + u.encodedPath().replaceFirst("^/(api/)?", "") + (u.encodedQuery() == null ? "" : "?" + u.encodedQuery());
    }

    /** A request to url carrying the login token. */
    public static Request.Builder request(String url) {
        return new Request.Builder().url(localUrl(url)).header("token", LoginManager.getInstance().getToken());
    }

    public static FormEncodingBuilder form(Map<String, String> params) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        // Fields are added in the HashMap's iteration order, which is unspecified.
        for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
        return form;
    }

    public static void getAsyn(String url, ResultCallback<String> callback) {
        enqueue(request(url).build(), callback);
    }

    public static void postAsy(String url, Map<String, String> params, ResultCallback<String> callback) {
        enqueue(request(url).post(form(params).build()).build(), callback);
    }

    private static void enqueue(final Request request, final ResultCallback<String> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request r, final IOException e) {
                main.post(new Runnable() {
                    public void run() {
                        callback.onError(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read on the network thread because reading it is blocking I/O; a
                // non-2xx answer's body also becomes the message of the error.
                final String body = response.body().string();
                final boolean ok = response.isSuccessful();
                main.post(new Runnable() {
                    public void run() {
                        // The original request, not OkHttp's copy, goes to onError so that callers
                        // get back what they built.
                        if (ok) callback.onResponse(body);
                        else callback.onError(request, new IOException(body));
                    }
                });
            }
        });
    }
}
