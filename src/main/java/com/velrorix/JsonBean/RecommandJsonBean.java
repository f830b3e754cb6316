/*
 * Holds the answer of the recommendation request. The classes nest as the answer does: the bean
 * holds a result and a list of sections, and each section holds its title, its type and a list of
 * stories. Every value is kept as a string.
 */
package com.velrorix.JsonBean;

import java.util.List;

/**
 * home/recommand: result "200" on success, the recommended sections with their stories.
 */
public class RecommandJsonBean {
    private String result;
    private List<SelectedcontentsEntity> selectedcontents;

    public String getResult() {
        return result;
    }

    public List<SelectedcontentsEntity> getSelectedcontents() {
        return selectedcontents;
    }

    /**
     * A recommended section: a display title, a type string and the stories shown under it.
     */
    public static class SelectedcontentsEntity {
        private String selectedtypetitle;
        private String selectedtype;
        private List<StorysEntity> storys;

        public String getSelectedtypetitle() {
            return selectedtypetitle;
        }

        public String getSelectedtype() {
            return selectedtype;
        }

        public List<StorysEntity> getStorys() {
            return storys;
        }

        /**
         * A recommended story carries both a story id and a story group id, with its type, title
         * and intro; nothing in this class chooses between the ids.
         */
        public static class StorysEntity {
            private String type;
            private String storyid;
            private String storygroupid;
            private String title;
            private String intro;

            public String getType() {
                return type;
            }

            public String getStoryid() {
                return storyid;
            }

            public String getStorygroupid() {
                return storygroupid;
            }

            public String getTitle() {
                return title;
            }

            public String getIntro() {
                return intro;
            }
        }
    }
}
