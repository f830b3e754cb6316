package io.rong.imlib.model;

/**
 * Replacement of the RongCloud IM library (working, with RongIMClient): the content of a message,
 * with the user it is shown as and its extra. RongIMClient relays it as the JSON of its fields
 * (transient fields stay on this device).
 */
public abstract class MessageContent {
    private UserInfo userInfo;
    private String extra;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
