/*
 * Keeps the messages tab's conversation list. upCon, for each stored message, finds or creates the
 * room's entry and fills in the user, the last message text and the time. A new message also adds
 * one to the unread count, and the entry moves to the front. setRead clears a room's count. Each
 * change sends an empty message 0 to the listener Handler, and each access first checks that the
 * logged-in user is still the list's owner.
 */
package libs.im.com.build.model;

import android.os.Handler;
import android.text.TextUtils;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list of the messages tab: MessageModel tells it of each read room (setRead)
 * and each stored message (upCon); it keeps per room the user shown, the last message and the
 * unread count, newest first, for the logged-in user, and posts 0 to its listener on each change.
 */
public class ConManager {

    public static class Con {
        public String id, name, portrait, text;
        public long time;
        public int unread;
    }

    /**
     * Static, so every instance sees one list, and it lives as long as the process.
     */
    private static final List<Con> mCons = new ArrayList<>();
    private static String mOwner;
    private Handler mListener;

    public ConManager(Handler listener) {
        mListener = listener;
    }

    /**
     * Returns a copy, so callers may keep or loop over it while upCon reorders the list.
     */
    public synchronized List<Con> getCons() {
        check();
        return new ArrayList<>(mCons);
    }

    /**
     * Adds up the unread counts of the current user's rooms; two rooms with 3 and 2 unread give 5.
     */
    public synchronized int getUnread() {
        int count = 0;
        for (Con con : getCons()) {
            count += con.unread;
        }
        return count;
    }

    public synchronized void setRead(String roomId) {
        Con con = find(roomId, false);
        // Sends nothing when the room is unknown or already read, so the listener hears only of
        // real changes.
        if (con != null && con.unread > 0) {
            con.unread = 0;
            mListener.sendEmptyMessage(0);
        }
    }

    public synchronized void upCon(Message message, boolean isNew) {
        String id = message.getTargetId();
        // A message with no target id has no room to go in and is dropped.
        if (TextUtils.isEmpty(id)) return;
        Con con = find(id, true);
        MessageContent msg = message.getContent();
        UserInfo user = msg.getUserInfo();
        // The name and portrait are only taken from user info whose id is the room's id, so a
        // message the current user sent does not rename the room.
        if (user == null || !TextUtils.equals(user.getUserId(), id)) {
            user = MessageModel.getInstance().getExtraInfo(msg);
        }
        if (user != null && TextUtils.equals(user.getUserId(), id)) {
            con.name = user.getName();
            con.portrait = user.getPortraitUri() == null ? null : user.getPortraitUri().toString();
        }
        if (msg instanceof TextMessage) {
            con.text = ((TextMessage) msg).getContent();
        } else if (msg instanceof ImageMessage) {
            con.text = "[图片]";
        } else if (msg instanceof VoiceMessage) {
            con.text = "[语音]";
        } else if (msg instanceof InformationNotificationMessage) {
            con.text = ((InformationNotificationMessage) msg).getMessage();
        }
        // The later of the received and sent times, so the user's own messages also move the
        // room's time forward.
        con.time = Math.max(message.getReceivedTime(), message.getSentTime());
        if (isNew) {
            con.unread++;
        }
        // Remove, then insert at index 0, keeps each room in the list once and puts the newest
        // first, whether the room is new or already there.
        mCons.remove(con);
        mCons.add(0, con);
        mListener.sendEmptyMessage(0);
    }

    /**
     * With add set, an unknown id gets a new entry named after its id but not added to the list;
     * upCon adds it.
     */
    private Con find(String id, boolean add) {
        check();
        for (Con con : mCons) {
            if (TextUtils.equals(con.id, id)) return con;
        }
        if (!add) return null;
        Con con = new Con();
        con.id = id;
        con.name = id;
        return con;
    }

    // Another user's login starts an empty list.
    private void check() {
        // When the uid differs from the stored owner, the list is emptied before use, so the next
        // user never sees the last user's rooms.
        String uid = UserModel.getInstance().getUid();
        if (!TextUtils.equals(uid, mOwner)) {
            mCons.clear();
            mOwner = uid;
        }
    }
}
