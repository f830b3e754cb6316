package com.sina.weibo.sdk.exception;

/**
 * Plain stand-in for the Sina Weibo sign-in SDK: the error its calls report.
 */
public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
