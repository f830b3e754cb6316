package com.velrorix.imservice.event;

/**
 * The user left or lost a family group (uid is the group's id).
 */
public class FamilyNoticeEvent {
    public enum Event {
        TYPE_DELETE
    }

    public Event eventType;
    public String uid;

    public FamilyNoticeEvent(Event eventType, String uid) {
        this.eventType = eventType;
        this.uid = uid;
    }
}
