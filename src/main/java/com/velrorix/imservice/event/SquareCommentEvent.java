package com.velrorix.imservice.event;

/**
 * Asks the square to show its friend-making wall (SWITCH_EXTEND).
 */
public class SquareCommentEvent {
    public enum EventType {
        SWITCH_EXTEND
    }

    public EventType eventType;
}
