package com.velrorix.JsonBean;

import java.util.List;

/**
 * home/banner: result "1" on success, the banners and a notice line.
 */
public class BannersJsonBean {
    private String result;
    private List<Bannaers> bannaers;
    public Notice notice;

    public String getResult() {
        return result;
    }

    public List<Bannaers> getBannaers() {
        return bannaers;
    }

    public static class Notice {
        public String content;
        public String url;
    }
}
