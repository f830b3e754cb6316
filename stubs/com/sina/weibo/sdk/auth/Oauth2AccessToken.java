package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/**
 * Plain stand-in for the Sina Weibo sign-in SDK: the token of an authorization, which is never
 * granted here, so it is never valid.
 */
public class Oauth2AccessToken {

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        return new Oauth2AccessToken();
    }

    public boolean isSessionValid() {
        return false;
    }

    public String getUid() {
        return null;
    }

    public String getToken() {
        return null;
    }
}
