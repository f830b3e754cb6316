/*
 * Holds one conversation as a mutable record built with obtain, which sets type, target and title;
 * the last message starts null and the unread count starts at 0. ConversationManager and the list
 * fragments share the same instances by reference, so a setter called by one is seen by the
 * others.
 */
package com.im.entity;

import io.rong.imlib.model.Conversation;

/**
 * A conversation of the messages centre: its type and target, its title, its last message and
 * how many received messages are unread.
 */
public class YxConversation {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private String title;
    private YxMessage lastMessage;
    /**
     * ConversationManager.addRongMessage raises this by 1 per received message, and opening the
     * conversation in GroupListFragment sets it back to 0.
     */
    private int unreadCount;

    public static YxConversation obtain(Conversation.ConversationType type, String targetId, String title) {
        YxConversation c = new YxConversation();
        c.conversationType = type;
        c.targetId = targetId;
        c.title = title;
        return c;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTitle() {
        return title;
    }

    public YxMessage getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(YxMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
