/*
 * Holds one friend group of the friend list: its id, its name and the friends in it.
 */
package com.velrorix.JsonBean;

import java.util.List;

/**
 * A friend group of user/friend/list with its members.
 */
public class FG_GroupJsonBean {
    private String groupid;
    private String groupname;
    /**
     * The member list is public and used directly, unlike the private id and name.
     */
    public List<FG_FriendJsonBean> groupmembers;

    public String getGroupid() {
        return groupid;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }
}
