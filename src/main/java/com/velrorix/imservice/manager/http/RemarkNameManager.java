package com.velrorix.imservice.manager.http;

/**
 * The remark names the user gave friends. They come with the friend list
 * (FriendGroupManager.getNickNameByUid), which the main screen fetches right after this call, so
 * there is nothing of its own to fetch.
 */
public class RemarkNameManager {
    private static final RemarkNameManager instance = new RemarkNameManager();

    public static RemarkNameManager getInstance() {
        return instance;
    }

    public void getUsersNameFromNet() {
    }
}
