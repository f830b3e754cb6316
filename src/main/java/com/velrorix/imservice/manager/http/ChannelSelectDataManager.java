package com.velrorix.imservice.manager.http;

import com.velrorix.DB.DBInterface;
import com.velrorix.DB.entity.NodesEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The theater's channels: all of them per entity type ("0" stories, "1" self-play) as the server
 * sent them, the ones shown (in the order the user stored, else all), and whether the channel
 * panel is open.
 */
public class ChannelSelectDataManager {
    private static final ChannelSelectDataManager instance = new ChannelSelectDataManager();
    private final Map<String, List<NodesEntity>> all = new HashMap<>();
    private List<NodesEntity> show = new ArrayList<>();
    private boolean unfold;

    public static ChannelSelectDataManager getInstance() {
        return instance;
    }

    public void setListAll(List<NodesEntity> nodes, String entityType) {
        all.put(entityType, nodes == null ? new ArrayList<NodesEntity>() : nodes);
    }

    public List<NodesEntity> getListStoryAll() {
        List<NodesEntity> list = all.get("0");
        return list == null ? new ArrayList<NodesEntity>() : list;
    }

    /** The stored channels of the type that the server still has, else the given ones. */
    public void initListShow(List<NodesEntity> list, String entityType) {
        show = new ArrayList<>();
        for (NodesEntity stored : DBInterface.instance().loadAllNodesEntityByEntityType(entityType)) {
            for (NodesEntity node : list) {
                if (node.getId().equals(stored.getId())) show.add(node);
            }
        }
        if (show.isEmpty()) show.addAll(list);
    }

    public List<NodesEntity> getListStoryShow() {
        return show;
    }

    public boolean isUnfold() {
        return unfold;
    }

    public void setIsUnfold(boolean unfold) {
        this.unfold = unfold;
    }
}
