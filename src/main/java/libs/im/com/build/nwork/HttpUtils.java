/*
 * Sends OkHttp requests on background threads and hands each outcome to a ResultCallback on the
 * main thread. The static get, post, downloadTemps and downloadFiles build a Request.Builder and
 * pass it to the shared instance's send. send adds the token header and enqueues the call. With a
 * target file, save writes the body to disk; otherwise parse turns it into the callback's type
 * argument. deliver and fail then post success or failure through one main-looper Handler. A
 * request carries the token only if setToken ran before it was sent.
 */
package libs.im.com.build.nwork;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * OkHttp requests of the app. Each request carries the session token; each answer reaches its
 * callback on the main thread.
 */
public class HttpUtils {
    private static HttpUtils mInstance;
    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Gson mGson = new Gson();
    /**
     * Empty until setToken runs; a null token is stored as "", so the token header never gets
     * null.
     */
    private String mToken = "";

    public static synchronized HttpUtils getmInstance() {
        if (mInstance == null) {
            mInstance = new HttpUtils();
        }
        return mInstance;
    }

    public void setToken(String token) {
        mToken = token == null ? "" : token;
    }

    public static <T> void get(String url, ResultCallback<T> callback) {
        getmInstance().send(new Request.Builder().url(url), callback, null);
    }

    public static <T> void post(String url, ResultCallback<T> callback, Map<String, String> params) {
        FormEncodingBuilder body = new FormEncodingBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Entries with null values are dropped, and a null map sends an empty form body.
                if (e.getValue() != null) body.add(e.getKey(), e.getValue());
            }
        }
        getmInstance().send(new Request.Builder().url(url).post(body.build()), callback, null);
    }

    /** Hands the downloaded text to the callback. */
    public static void downloadTemps(String url, ResultCallback<String> callback) {
        getmInstance().send(new Request.Builder().url(url), callback, null);
    }

    /** Saves the file under dirPath, named after the url's last segment, and hands on its path. */
    public static void downloadFiles(String url, String dirPath, ResultCallback<String> callback, boolean replace) {
        File file = new File(dirPath, url.substring(url.lastIndexOf('/') + 1));
        // With replace false, an existing file is reused with no request, and its path still
        // reaches onSuccess on the main thread.
        if (!replace && file.exists()) {
            getmInstance().deliver(callback, file.getAbsolutePath());
            return;
        }
        getmInstance().send(new Request.Builder().url(url), callback, file);
    }

    private <T> void send(Request.Builder builder, final ResultCallback<T> callback, final File target) {
        // The token header is added here, so requests from every static method carry it.
        mClient.newCall(builder.header("token", mToken).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                fail(callback, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // A non-2xx status becomes an IOException with the code and url, so it reaches
                    // onFailure like a network error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.request().urlString());
                    }
                    // save or parse may throw; the catch below turns that into onFailure instead
                    // of onSuccess.
                    deliver(callback, target != null ? save(response, target) : parse(response.body().string(), callback));
                } catch (Exception e) {
                    fail(callback, e);
                }
            }
        });
    }

    private <T> void deliver(final ResultCallback<T> callback, final Object result) {
        mHandler.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                callback.onSuccess((T) result);
            }
        });
    }

    private void fail(final ResultCallback<?> callback, final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }

    private Object parse(String body, ResultCallback<?> callback) {
        // Reads T from the callback's generic superclass, so it must be a direct subclass with a
        // concrete argument, such as new ResultCallback<LoginResult>(){}. Otherwise the cast or
        // index throws and onFailure is called.
        Type type = ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        if (type == String.class) return body;
        Object result = mGson.fromJson(body, type);
        // Gson yields null for an empty body; that counts as a failure.
        if (result == null) throw new IllegalStateException("empty answer");
        return result;
    }

    private String save(Response response, File target) throws IOException {
        target.getParentFile().mkdirs();
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            // Copies 8 KB at a time until read signals the end; try-with-resources closes both
            // streams, even on error.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return target.getAbsolutePath();
    }
}
