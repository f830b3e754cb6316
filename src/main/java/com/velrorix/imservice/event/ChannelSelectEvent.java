package com.velrorix.imservice.event;

/**
 * The theater's channels are ready to show (TYPE_SET_STORY_PLAY), or the open channel panel is
 * to fold (TYPE_HIDE_MORE).
 */
public class ChannelSelectEvent {
    public enum Event {
        TYPE_SET_STORY_PLAY, TYPE_HIDE_MORE
    }

    public Event eventType;
}
