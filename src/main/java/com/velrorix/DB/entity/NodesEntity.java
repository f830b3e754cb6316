package com.velrorix.DB.entity;

/**
 * 频道节点: one channel of the theater, as the server sends it and as the nodes table stores it
 * (entityType "0" for stories, "1" for self-play; stored in the order the user chose).
 */
public class NodesEntity {
    private String id;
    private String name;

    public NodesEntity() {
    }

    public NodesEntity(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
