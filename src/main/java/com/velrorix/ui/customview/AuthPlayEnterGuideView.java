package com.velrorix.ui.customview;

/**
 * The guide into an interactive story; its callback tells when the user leaves it.
 */
public class AuthPlayEnterGuideView {
    public interface AuthEnterCallBack {
        void cancel();
    }
}
