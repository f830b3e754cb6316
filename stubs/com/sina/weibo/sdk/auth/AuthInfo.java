package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Plain stand-in for the Sina Weibo sign-in SDK: the app's key, redirect and scope.
 */
public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
