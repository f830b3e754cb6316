package io.rong.imlib.model;

/**
 * Replacement of the RongCloud IM library (working, with RongIMClient): the kinds of
 * conversation. RongIMClient keeps the conversations themselves.
 */
public class Conversation {
    public enum ConversationType {
        PRIVATE, GROUP
    }
}
