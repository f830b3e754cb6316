package com.velrorix.imservice.event;

/**
 * A loading of the interactive story starts (TYPE_LOADIND) or ends (TYPE_END).
 */
public class AuthEvent {
    public enum Event {
        TYPE_LOADIND, TYPE_END
    }

    public Event eventType;
}
