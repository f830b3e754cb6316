/*
 * Holds one friend of a friend group as the list answer gives it: an id, gender, portrait, remark
 * name and real name.
 */
package com.velrorix.JsonBean;

/**
 * A friend in a friend group; the remark name (markname) is shown before the real name.
 */
public class FG_FriendJsonBean {
    private String userid;
    private String gender;
    private String portrait;
    private String markname;
    private String realname;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Gender and portrait can be set but have no getters, so only the id, remark name and real
     * name can be read back from this class.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getMarkname() {
        return markname;
    }

    public void setMarkname(String markname) {
        this.markname = markname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }
}
