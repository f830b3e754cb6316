package com.velrorix.JsonBean;

import com.google.gson.Gson;
import com.velrorix.DB.entity.NodesEntity;

import java.util.List;

/**
 * drama/typeShow: the show types with their channel nodes. toString gives the JSON, which is the
 * text the theater caches and parses back.
 */
public class StoryShowTypeJsonBean {
    private String result;
    private List<ShowtypeEntity> showtype;

    public String getResult() {
        return result;
    }

    public List<ShowtypeEntity> getShowtype() {
        return showtype;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static class ShowtypeEntity {
        private List<NodesEntity> nodes;

        public List<NodesEntity> getNodes() {
            return nodes;
        }
    }
}
