package com.im.entity;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * The extra of a message's content, JSON such as {"type":"silent"}: which kind of story message
 * it is.
 */
public class YxMessageExtra {
    /** The message kinds; index 6 is stored without a notification. */
    public static final String[] TypeMsgContent = {"text", "official", "auth", "aside", "role", "notice", "silent"};

    private String type;

    public static YxMessageExtra obtain(String extra) {
        try {
            YxMessageExtra e = TextUtils.isEmpty(extra) ? null : new Gson().fromJson(extra, YxMessageExtra.class);
            return e == null ? new YxMessageExtra() : e;
        } catch (RuntimeException e) {
            return new YxMessageExtra();
        }
    }

    public String getType() {
        return type == null ? "" : type;
    }
}
