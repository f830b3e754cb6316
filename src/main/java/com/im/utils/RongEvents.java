package com.im.utils;

/**
 * An IM event posted through EventBus: a message was recalled (object is the message).
 */
public class RongEvents {
    public enum Type {
        RE_MSG_RECALL
    }

    public Type type;
    public Object object;
}
