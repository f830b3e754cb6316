package com.im.basemng;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The square's comment notices ({id, content, time in ms}); those newer than the last read are
 * unread. Observers get 1011 when the list is refreshed and 1012 when it is loaded.
 */
public class CommentsManager extends ObManager {
    private static final CommentsManager instance = new CommentsManager();
    protected final List<JSONObject> mList = new ArrayList<>();

    public static CommentsManager getInstance() {
        return instance;
    }

    public synchronized List<JSONObject> getList() {
        return new ArrayList<>(mList);
    }

    public synchronized int getMsgCount() {
        int n = 0;
        for (JSONObject o : mList) if (o.optLong("time") > mReadTime) n++;
        return n;
    }

    public void loadDbList() {
        notifyObs(1012);
    }

    public void getSquareNoticeList() {
        fetch("http://app.example/api/v3/square/notice", mList, 1011);
    }

    public synchronized void onLoginOut() {
        mList.clear();
        mReadTime = 0;
    }
}
