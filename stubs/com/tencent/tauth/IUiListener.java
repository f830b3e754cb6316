package com.tencent.tauth;

/**
 * Plain stand-in for the Tencent QQ sign-in SDK: the listener of its calls.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
