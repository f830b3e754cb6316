package com.velrorix.imservice.event;

/**
 * A friend (uid) was deleted, lost as a master, or got a new remark name.
 */
public class FriendEvent {
    public enum Event {
        TYPE_DELETE, TYPE_MASTER_DEL, TYPE_REMARK
    }

    public Event eventType;
    public String uid;

    public FriendEvent(Event eventType, String uid) {
        this.eventType = eventType;
        this.uid = uid;
    }
}
