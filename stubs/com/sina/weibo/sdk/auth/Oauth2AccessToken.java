package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/**
 * Plain stand-in for the Sina Weibo sign-in SDK: the token that authorize would hand over, read
 * from its values.
 */
public class Oauth2AccessToken {
    private String uid, token;

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken t = new Oauth2AccessToken();
        t.uid = values.getString("uid");
        t.token = values.getString("access_token");
        return t;
    }

    public boolean isSessionValid() {
        return token != null && !token.isEmpty();
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
