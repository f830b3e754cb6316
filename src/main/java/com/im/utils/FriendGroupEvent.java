package com.im.utils;

/**
 * Posted when the friend groups change (REFRESH) or were saved on the server (UPDATE_SUCCESS).
 */
public class FriendGroupEvent {
    public enum Event {REFRESH, UPDATE_SUCCESS}

    public Event event;
}
