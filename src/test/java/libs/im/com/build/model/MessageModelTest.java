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
        a.rc_token = "rc" + s.newToken();
        b = s.newUser();
        b.rc_token = "rc" + s.newToken();
    }

    /** Signs the user in to the app and to IM, with a conversation list that MessageModel fills. */
    private static ConManager signIn(ApiServer.User u) throws Exception {
        UserEntity me = new UserEntity();
        me.setId(u.id);
        UserModel.getInstance().setUserInfo(RuntimeEnvironment.getApplication(), me);
        final MessageModel model = MessageModel.getInstance();
        ConManager cons = new ConManager(new Handler(Looper.getMainLooper()));
        model.setNotiManager(cons);
        model.loginIM(u.rc_token);
        Host.until(model::isIMConnect);
        return cons;
    }

    private static String text(ConManager cons, String room) {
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
        Host.until(() -> "你好".equals(text(sender, b.id)));
        MessageModel.getInstance().logoutIM();

        final ConManager receiver = signIn(b);
        Host.until(() -> "你好".equals(text(receiver, a.id)));
        assertEquals(1, receiver.getUnread());
        MessageModel.getInstance().logoutIM();
    }
}
