package com.im.basemng;

/**
 * The user's notices (friend, cast and family requests), kept as the comment notices are.
 * Observers get 1021 when the list is refreshed.
 */
public class NoticeManager extends CommentsManager {
    private static final NoticeManager instance = new NoticeManager();

    public static NoticeManager getInstance() {
        return instance;
    }

    public void getWebList() {
        fetch("http://app.example/api/v3/notice/list", mList, 1021);
    }
}
