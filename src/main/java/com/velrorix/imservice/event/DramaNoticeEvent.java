package com.velrorix.imservice.event;

/**
 * The user left or lost (TYPE_DELETE) or joined (TYPE_JOIN) a drama's cast group; id is the
 * group's or the drama's id.
 */
public class DramaNoticeEvent {
    public enum Event {
        TYPE_DELETE, TYPE_JOIN
    }

    public Event eventType;
    public String id;

    public DramaNoticeEvent(Event eventType, String id) {
        this.eventType = eventType;
        this.id = id;
    }
}
