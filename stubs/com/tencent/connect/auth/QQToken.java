package com.tencent.connect.auth;

/**
 * Plain stand-in for the Tencent QQ sign-in SDK: the session token, which is never issued here.
 */
public class QQToken {
}
