package com.velrorix.DB.entity;

/**
 * The reader's bookmark of a story: the item read last, how many items were loaded and the
 * highest message id loaded.
 */
public class StoryBookMarkEntity {
    private String storyId;
    private String markItem;
    private String totalCount;
    private String fromMsgId;

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public String getMarkItem() {
        return markItem;
    }

    public void setMarkItem(String markItem) {
        this.markItem = markItem;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getFromMsgId() {
        return fromMsgId;
    }

    public void setFromMsgId(String fromMsgId) {
        this.fromMsgId = fromMsgId;
    }
}
