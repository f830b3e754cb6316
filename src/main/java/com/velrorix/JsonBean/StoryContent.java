/*
 * Holds one page of a story's messages together with the story's total message count, on top of
 * the result fields of EnResultBase.
 */
package com.velrorix.JsonBean;

import com.im.entity.EnResultBase;

import java.util.List;

/**
 * drama/read: one page of a story's messages and the story's total message count.
 */
public class StoryContent extends EnResultBase {
    /**
     * The total comes as a string, so a caller that compares it with a loaded count must parse it
     * first.
     */
    private String totalcontens;
    private List<ContentlistEntity> contentlist;

    public String getTotalcontens() {
        return totalcontens;
    }

    public List<ContentlistEntity> getContentlist() {
        return contentlist;
    }

    /**
     * One message of the page: its id, a name and its text.
     */
    public static class ContentlistEntity {
        private String msgid;
        private String name;
        private String content;

        public String getMsgid() {
            return msgid;
        }

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }
    }
}
