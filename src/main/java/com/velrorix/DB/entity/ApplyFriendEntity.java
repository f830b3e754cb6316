package com.velrorix.DB.entity;

/**
 * A friend request that was accepted: the new friend's id, gender, avatar and name.
 */
public class ApplyFriendEntity {
    private String uid;
    private String gender;
    private String userAvatar;
    private String userName;

    public String getUid() {
        return uid;
    }

    public String getGender() {
        return gender;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserName() {
        return userName;
    }
}
