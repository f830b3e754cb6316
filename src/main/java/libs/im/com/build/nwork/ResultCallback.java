package libs.im.com.build.nwork;

import android.util.Log;

/**
 * Answer of one HttpUtils request, called on the main thread. The body is parsed with Gson into
 * the type argument; ResultCallback&lt;String&gt; gets the body text, or the saved path of a download.
 */
public abstract class ResultCallback<T> {

    public abstract void onSuccess(T response);

    public void onFailure(Exception e) {
        Log.w("HttpUtils", "request failed", e);
    }
}
