package com.sina.weibo.sdk.net;

import java.util.HashMap;

/**
 * Plain stand-in for the Sina Weibo SDK: the parameters of an API request.
 */
public class WeiboParameters extends HashMap<String, String> {
    public WeiboParameters(String appKey) {
    }
}
