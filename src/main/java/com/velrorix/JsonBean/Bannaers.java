package com.velrorix.JsonBean;

/**
 * One banner of the recommendations header.
 */
public class Bannaers {
    private String storyid;
    private String banner_title;
    private String isselfstory;
    private String relation;
    private String isurl;
    private String url;
    private String banner_portrait;
    private int id;
    private String type;

    public String getStoryid() {
        return storyid;
    }

    public String getBanner_title() {
        return banner_title;
    }

    public String getBanner_portrait() {
        return banner_portrait;
    }
}
