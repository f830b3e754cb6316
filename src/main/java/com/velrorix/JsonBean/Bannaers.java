package com.velrorix.JsonBean;

/**
 * One banner of the recommendations header.
 */
public class Bannaers {
    private String storyid;
    private String banner_title;

    public String getStoryid() {
        return storyid;
    }

    public String getBanner_title() {
        return banner_title;
    }
}
