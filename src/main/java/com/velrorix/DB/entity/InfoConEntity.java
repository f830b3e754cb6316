package com.velrorix.DB.entity;

/**
 * A conversation target as dialogue/info gives it (a friend, a drama or family group) and as the
 * info table keeps it: id, name and relation (drama, official, family, friend).
 */
public class InfoConEntity {
    public String id;
    public String name;
    public String relation;
}
