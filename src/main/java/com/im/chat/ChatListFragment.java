package com.im.chat;

import com.im.basemng.ConversationManager;

import io.rong.imlib.model.Conversation;

/**
 * The messages centre's private chats, listed and opened as the group conversations are.
 */
public class ChatListFragment extends GroupListFragment {

    public static ChatListFragment newInstance(ConversationManager manager) {
        ChatListFragment f = new ChatListFragment();
        f.mManager = manager;
        return f;
    }

    @Override
    protected Conversation.ConversationType type() {
        return Conversation.ConversationType.PRIVATE;
    }
}
