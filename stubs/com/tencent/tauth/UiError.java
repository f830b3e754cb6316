package com.tencent.tauth;

/**
 * Plain stand-in for the Tencent QQ sign-in SDK: the error a call reports.
 */
public class UiError {
    public String errorDetail;

    public UiError(String errorDetail) {
        this.errorDetail = errorDetail;
    }
}
