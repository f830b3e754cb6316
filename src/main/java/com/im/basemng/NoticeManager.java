package com.im.basemng;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's notices (friend, cast and family requests: {id, content, time in ms}); those newer
 * than the last read are unread. Observers get 1021 when the list is refreshed.
 */
public class NoticeManager extends ObManager {
    private static final NoticeManager instance = new NoticeManager();
    private final List<JSONObject> mList = new ArrayList<>();

    public static NoticeManager getInstance() {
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

    public void getWebList() {
        fetch("http://app.example/api/v3/notice/list", mList, 1021);
    }

    public synchronized void onLoginOut() {
        mList.clear();
        mReadTime = 0;
    }
}
