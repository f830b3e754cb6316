package com.im.basemng;

import android.os.Handler;

import com.im.apiutils.ClientManager;
import com.squareup.okhttp.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the messages centre's managers: the handlers observing them and, for lists read by a
 * time, the time the user last read it.
 */
public abstract class ObManager {
    private final List<Handler> mObs = new ArrayList<>();
    protected long mReadTime;

    public void addOb(Handler ob) {
        if (!mObs.contains(ob)) mObs.add(ob);
    }

    public void removeOb(Handler ob) {
        mObs.remove(ob);
    }

    protected void notifyObs(int what) {
        for (Handler ob : new ArrayList<>(mObs)) ob.sendEmptyMessage(what);
    }

    public void setReadTime() {
        mReadTime = System.currentTimeMillis();
    }

    /** Fills list with the server's list at url ({result, list}) and then tells the observers what. */
    protected void fetch(String url, final List<JSONObject> list, final int what) {
        ClientManager.getInstance().get(url, new ClientManager.ClientResponse<String>() {
            @Override
            public Type getType() {
                return String.class;
            }

            @Override
            public void onSucess(String body) {
                try {
                    JSONArray items = new JSONObject(body).getJSONArray("list");
                    synchronized (ObManager.this) {
                        list.clear();
                        for (int i = 0; i < items.length(); i++) list.add(items.getJSONObject(i));
                    }
                } catch (JSONException e) {
                }
                notifyObs(what);
            }

            @Override
            public void onError(int code, String body) {
            }

            @Override
            public void onFailed(Request request, IOException e) {
            }
        });
    }
}
