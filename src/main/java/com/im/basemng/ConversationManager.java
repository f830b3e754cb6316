package com.im.basemng;

import android.content.Context;

import com.im.entity.YxConversation;
import com.im.entity.YxMessage;
import com.velrorix.DB.sp.ConfigurationSp;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * The user's IM conversations, newest first, built from the messages received; observers get 1001
 * when they change and 1002 when one is removed.
 */
public class ConversationManager extends ObManager {
    private static final ConversationManager instance = new ConversationManager();
    private final List<YxConversation> mList = new ArrayList<>();
    private boolean mLoaded;

    public static ConversationManager getInstance() {
        return instance;
    }

    public synchronized List<YxConversation> getList() {
        return new ArrayList<>(mList);
    }

    /** Unread messages of all conversations; -1 until the list is loaded. */
    public synchronized int getMsgCount() {
        if (!mLoaded) return -1;
        int n = 0;
        for (YxConversation c : mList) n += c.getUnreadCount();
        return n;
    }

    public void getConversations() {
        mLoaded = true;
        notifyObs(1001);
    }

    public void refreshList() {
        notifyObs(1001);
    }

    /** Puts the message at the head of its conversation, counting it unread when received. */
    public void addRongMessage(YxMessage msg) {
        synchronized (this) {
            YxConversation c = find(msg.getConversationType(), msg.getTargetId());
            if (c == null) c = YxConversation.obtain(msg.getConversationType(), msg.getTargetId(), "");
            mList.remove(c);
            mList.add(0, c);
            c.setLastMessage(msg);
            if (msg.getMessageDirection() == Message.MessageDirection.RECEIVE) c.setUnreadCount(c.getUnreadCount() + 1);
            mLoaded = true;
        }
        notifyObs(1001);
    }

    public void removeConversation(YxConversation conversation) {
        synchronized (this) {
            mList.remove(find(conversation.getConversationType(), conversation.getTargetId()));
        }
        RongIMClient.getInstance().removeConversation(conversation.getConversationType(), conversation.getTargetId(), null);
        notifyObs(1002);
    }

    private YxConversation find(Object type, String targetId) {
        for (YxConversation c : mList) {
            if (c.getConversationType() == type && c.getTargetId().equals(targetId)) return c;
        }
        return null;
    }

    /** A conversation whose notifications the user turned off. */
    public boolean isConverstaionMute(Context context, String targetId) {
        return LoginManager.getInstance().getUserSp(context).getCfg(targetId, ConfigurationSp.CfgDimension.NOTIFICATION);
    }

    /** No screen of this program shows who is a master: the observers only refresh. */
    public void setNewMasterStatus(String uid, boolean master) {
        notifyObs(1001);
    }

    public void cancelMaster(String uid) {
        setNewMasterStatus(uid, false);
    }

    public synchronized void onLoginOut() {
        mList.clear();
        mLoaded = false;
    }
}
