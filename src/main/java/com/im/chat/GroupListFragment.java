/*
 * Shows the conversations of one type from ConversationManager. Each time ItemsFragment reloads,
 * the manager's copy of the list is filtered by type(), and subclasses change only that method.
 * bind builds each row from the resolved name, the unread count and a preview of the last message.
 * A click zeroes the unread count, makes the manager notify its observers, and opens the
 * conversation through ActLauncher.
 */
package com.im.chat;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.im.basemng.ConversationManager;
import com.im.entity.YxConversation;
import com.im.layouts.ItemsFragment;
import com.im.utils.ActLauncher;
import com.velrorix.DB.DBInterface;
import com.velrorix.DB.entity.InfoConEntity;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

/**
 * The messages centre's group conversations (casts and families): name, unread count and last
 * message. Opening one reads it.
 */
public class GroupListFragment extends ItemsFragment {
    protected ConversationManager mManager;

    public static GroupListFragment newInstance(ConversationManager manager) {
        GroupListFragment f = new GroupListFragment();
        f.mManager = manager;
        return f;
    }

    /**
     * Subclasses override this to pick the conversation type shown; it is compared with each
     * conversation's type by identity.
     */
    protected Conversation.ConversationType type() {
        return Conversation.ConversationType.GROUP;
    }

    @Override
    protected List<YxConversation> getItems() {
        List<YxConversation> list = new ArrayList<>();
        for (YxConversation c : mManager.getList()) {
            if (c.getConversationType() == type()) list.add(c);
        }
        return list;
    }

    /**
     * Sums only the filtered rows; with no conversations of this type it returns 0.
     */
    public int getUnreadCount() {
        int n = 0;
        for (YxConversation c : getItems()) n += c.getUnreadCount();
        return n;
    }

    @Override
    protected void bind(Object item, TextView title, TextView text) {
        YxConversation c = (YxConversation) item;
        // For example, a conversation named "Cast A" with 3 unread shows "Cast A (3)"; with 0
        // unread only the name shows.
        title.setText(name(c) + (c.getUnreadCount() > 0 ? " (" + c.getUnreadCount() + ")" : ""));
        MessageContent content = c.getLastMessage() == null ? null : c.getLastMessage().getContent();
        // Text messages show their text and image messages a fixed placeholder. Any other content,
        // or no last message, leaves the line blank.
        text.setText(content instanceof TextMessage ? ((TextMessage) content).getContent() : content instanceof ImageMessage ? "[图片]" : "");
    }

    /** The conversation's title, else the name its target's info gave, else the target id. */
    static String name(YxConversation c) {
        if (!TextUtils.isEmpty(c.getTitle())) return c.getTitle();
        // The query is for one id, so the map holds that target or nothing, and get then returns
        // null.
        InfoConEntity info = DBInterface.instance().getInfo(c.getTargetId()).get(c.getTargetId());
        return info != null && !TextUtils.isEmpty(info.name) ? info.name : c.getTargetId();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        YxConversation c = (YxConversation) parent.getItemAtPosition(position);
        // getList copies the list but not its elements, so this object is the manager's own and
        // zeroing it lowers the manager's unread total.
        c.setUnreadCount(0);
        mManager.refreshList();
        // A new conversation is built so its title is the resolved name, because ActLauncher
        // passes on only getTitle.
        ActLauncher.openGroupNewActivity(getActivity(), YxConversation.obtain(c.getConversationType(), c.getTargetId(), name(c)), "", c.getTargetId(), false);
    }
}
