/*
 * Robolectric test of IM messaging through MessageModel between two users created on the local API
 * server, each with an IM token. A user signs in by storing its profile in UserModel and
 * connecting to IM with a ConManager registered as MessageModel's notification manager; that
 * ConManager then collects the conversations and their last texts. The test sends as one user,
 * logs out, signs in as the other and checks the received conversation and unread count.
 */
package libs.im.com.build.model;

import android.os.Handler;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;
import apiserver.Host;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;
import plugin.im.entity.entity.data.entity.UserEntity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessageModelTest {
    private static ApiServer.User a, b;

    @BeforeClass
    public static void server() {
        ApiServer s = Host.server();
        a = s.newUser();
        // Each user gets an IM token made of "rc" and a fresh server token, which loginIM later
        // presents.
        a.rc_token = "rc" + s.newToken();
        b = s.newUser();
        b.rc_token = "rc" + s.newToken();
    }

    /** Signs the user in to the app and to IM. */
    private static ConManager signIn(ApiServer.User u) throws Exception {
        UserEntity me = new UserEntity();
        me.setId(u.id);
        UserModel.getInstance().setUserInfo(RuntimeEnvironment.getApplication(), me);
        return connect(u.rc_token);
    }

    /** Connects to IM, with a conversation list that MessageModel fills. */
    public static ConManager connect(String rcToken) throws Exception {
        // The ConManager posts to the main looper, and it must be registered before loginIM so
        // incoming conversations reach it.
        ConManager cons = new ConManager(new Handler(Looper.getMainLooper()));
        MessageModel.getInstance().setNotiManager(cons);
        MessageModel.getInstance().loginIM(rcToken);
        Host.runUntil(MessageModel.getInstance()::isIMConnect);
        return cons;
    }

    /** The last text of the conversation with room, or null. */
    public static String text(ConManager cons, String room) {
        // Returns the text of the first conversation whose id equals room.
        for (ConManager.Con con : cons.getCons()) if (con.id.equals(room)) return con.text;
        return null;
    }

    @Test
    public void aSentTextReachesTheOtherUsersReceiveListener() throws Exception {
        final ConManager sender = signIn(a);
        TextMessage msg = TextMessage.obtain("你好");
        msg.setUserInfo(new UserInfo(a.id, "甲", null));
        msg.setExtra(MessageModel.getInstance().getExtraString(new UserInfo(b.id, "乙", null)));
        MessageModel.getInstance().sendMessage(b.id, msg);
        // The sender's own conversation list must show the sent text before logging out; the
        // logout ensures the next sign-in connects as the other user.
        Host.until(() -> "你好".equals(text(sender, b.id)));
        MessageModel.getInstance().logoutIM();

        final ConManager receiver = signIn(b);
        Host.until(() -> "你好".equals(text(receiver, a.id)));
        // Exactly one unread message in the receiver's conversations after the single send.
        assertEquals(1, receiver.getUnread());
        MessageModel.getInstance().logoutIM();
    }
}
