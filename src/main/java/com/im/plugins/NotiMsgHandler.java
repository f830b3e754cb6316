package com.im.plugins;

import android.os.Handler;

import com.im.entity.YxMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects received messages from any thread; the handler's own looper takes them in one batch.
 */
public class NotiMsgHandler extends Handler {
    private final List<YxMessage> mList = new ArrayList<>();

    public void putNewMessage(YxMessage msg, int what) {
        synchronized (mList) {
            mList.add(msg);
        }
        sendEmptyMessage(what);
    }

    /** The messages put since the last call. */
    public List<YxMessage> getFinalList() {
        synchronized (mList) {
            List<YxMessage> list = new ArrayList<>(mList);
            mList.clear();
            return list;
        }
    }
}
