package io.rong.imlib.model;

import android.net.Uri;

/**
 * Replacement of the RongCloud IM library (working, with RongIMClient): the user a message is
 * shown as. It travels inside the message content through the API replacement.
 */
public class UserInfo {
    private String id;
    private String name;
    private String portrait;

    public UserInfo(String id, String name, Uri portraitUri) {
        this.id = id;
        this.name = name;
        setPortraitUri(portraitUri);
    }

    public String getUserId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getPortraitUri() {
        return portrait == null ? null : Uri.parse(portrait);
    }

    public void setPortraitUri(Uri portraitUri) {
        portrait = portraitUri == null ? null : portraitUri.toString();
    }
}
