package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

/**
 * Plain stand-in for the Tencent QQ sign-in service: no session is ever valid, and login reports
 * a cancel to its listener on the main thread.
 */
public class Tencent {
    private String openId;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void logout(Context context) {
        openId = null;
    }

    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onCancel();
            }
        });
        return 0;
    }

    public void setAccessToken(String token, String expires) {
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public QQToken getQQToken() {
        return new QQToken();
    }
}
