package com.velrorix.DB.entity;

/**
 * 频道节点: one channel of the theater, as the server sends it and as the nodes table stores it
 * (entityType "0" for stories, "1" for self-play; stored in the order the user chose).
 */
public class NodesEntity {
    private String id;
    private String name;
    private String entityType;

    public NodesEntity() {
    }

    public NodesEntity(String id, String name, String entityType) {
        this.id = id;
        this.name = name;
        this.entityType = entityType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }
}
