/*
 * Robolectric tests exercise NotiService and IMService. They queue a start through
 * NotiService.notiMsg, then run each queued service intent with runServices, since Robolectric
 * only records startService calls. Sign-in, chat and IM helpers come from ChatTest and
 * MessageModelTest. Results are read from UserModel's cache, shared preferences, IM conversations
 * through ConManager, started activities and posted notifications. pushedUser is the shared setup:
 * a signed-in user with a push status and a downloaded notice config. Some waits idle the main
 * looper in ten-second steps so that scheduled messages and notifications can fire.
 */
package quasator.android.sers.sers;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import apiserver.Host;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import libs.im.com.build.model.ConManager;
import libs.im.com.build.model.MessageModel;
import libs.im.com.build.model.UserModel;
import libs.im.com.build.utils.AbSharedUtil;
import making.mf.com.mmlib.R;
import plugin.im.entity.entity.data.entity.UserEntity;
import plugin.im.entity.entity.data.struct.PushResult;
import quasator.android.acts.Acts.CallActivity;
import quasator.android.acts.Acts.ChatActivity;

import static apiserver.Host.runUntil;
import static libs.im.com.build.model.MessageModelTest.connect;
import static libs.im.com.build.model.MessageModelTest.text;
import static mmr.mmq.com.frags.frags.chat.ChatTest.open;
import static mmr.mmq.com.frags.frags.chat.ChatTest.signIn;
import static mmr.mmq.com.frags.frags.chat.ChatTest.type;
import static mmr.mmq.com.frags.frags.chat.ChatTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotiServiceTest {
    private static final ApiServer s = Host.server();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the services the app started, as the system does; true when IMService was one of them. */
    private boolean runServices() {
        boolean im = false;
        // Drains the started-service queue; any intent not aimed at NotiService is run as
        // IMService.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(NotiService.class.getName())) {
                // create() and then startCommand with flags 0 and start id 1 give the first start
                // the system would deliver.
                Robolectric.buildService(NotiService.class, i).create().startCommand(0, 1);
            } else {
                Robolectric.buildService(IMService.class, i).create().startCommand(0, 1);
                im = true;
            }
        }
        return im;
    }

    private void start(String action) {
        // The action reaches NotiService only once runServices delivers the queued start.
        NotiService.notiMsg(app, action);
        runServices();
    }

    /** A male user without VIP or lollipops, pushes on, the notice config downloaded. */
    private ApiServer.User pushedUser() throws Exception {
        ApiServer.User me = signIn(user(1, 0));
        UserModel.getInstance().setPushStatus(new Gson().fromJson("{\"status\":0}", PushResult.class));
        start("Action_Config");
        // The cache appears once the config download has finished.
        runUntil(() -> UserModel.getInstance().getCache(app) != null);
        return me;
    }

    @Test
    public void theConfigDownloadsAndTheCallScreenPlaysItsMedia() throws Exception {
        pushedUser();
        assertEquals(2, UserModel.getInstance().getCache(app).getStatus());
        start("Action_Vedio");
        // The video action starts CallActivity later, so the test waits for any started activity.
        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertTrue(call.getStringExtra("Action_VUrl").endsWith("call0.wav"));
        // ShadowMediaPlayer needs media info registered for the data source before the call screen
        // plays it: 1000 ms long, with a 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(call.getStringExtra("Action_VUrl")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, call).setup().get();
        assertEquals(call.getStringExtra("Action_VName"), ((TextView) screen.findViewById(R.id.tv_call_name)).getText().toString());
        screen.findViewById(R.id.tv_call_end).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void announceNoticesComeAndLogoutClearsThem() throws Exception {
        signIn(user(1, 0));
        // IM is connected before the announce action, so the messages from 1000000 and 1000001 can
        // be read.
        final ConManager cons = connect(UserModel.getInstance().getRcToken());
        start("Action_Announce");
        runUntil(() -> text(cons, "1000000") != null && text(cons, "1000001") != null);
        assertTrue(text(cons, "1000000").contains("欢迎您的到来"));
        // AnnounceMsg is read with a default of true, so only a stored false passes.
        assertFalse(AbSharedUtil.getBoolean(app, "AnnounceMsg", true));

        start("ActionLogout");
        final List<Message> left = new ArrayList<>();
        runUntil(() -> !MessageModel.getInstance().isIMConnect());
        // Up to 50 history messages from 1000000 are requested after logout has disconnected IM,
        // and none may be returned.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, "1000000", -1, 50,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        left.addAll(messages);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        assertTrue(left.isEmpty());
    }

    @Test
    public void lollipopsSpentInAChatAreReported() throws Exception {
        ApiServer.User me = signIn(user(1, 5)), she = user(0, 0);
        ActivityController<ChatActivity> chat = open(she.id, she.name);
        type(chat.get(), "你好");
        // One sent message marks one lollipop used. Closing the chat queues the service that
        // reports it, after which used is back to 0 and the server record reads 4.
        assertEquals(1, UserModel.getInstance().getUsed());
        chat.pause().stop().destroy();
        runServices();
        runUntil(() -> UserModel.getInstance().getUsed() == 0);
        assertEquals(4, me.lollipop);
    }

    @Test
    public void theSecondRoundTakesTheFewCachedUsersThereAre() throws Exception {
        // Preloads a config with status 1 and a NotiList holding one id.
        AbSharedUtil.putString(app, "NoticeConfig", "{status:1,list:[],words:['你好']}");
        AbSharedUtil.putString(app, "NotiList", "2120001");
        ServiceController<IMService> service = Robolectric.buildService(IMService.class).create().startCommand(0, 1);
        // A second cached user is added between starts, and start 2 puts it at the front of
        // NotiList.
        UserModel.getInstance().getCache(app).setNewItem(new Gson().fromJson("{id:'2120002',portrait:'2120002u1'}", UserEntity.class));
        service.startCommand(0, 2);
        assertEquals("2120002,2120001", AbSharedUtil.getString(app, "NotiList"));
        service.startCommand(0, 3); // no cached user left to take
        assertEquals("2120002,2120001", AbSharedUtil.getString(app, "NotiList"));
    }

    @Test
    public void scriptedMessagesArriveAndNotifyInTheBackground() throws Exception {
        pushedUser();
        final ConManager cons = connect(UserModel.getInstance().getRcToken());
        MessageModel model = MessageModel.getInstance();
        if (!model.checkNoti()) model.setHomeStatus(); // the app shows
        NotiService.notiMsg(app, "Action_Chat");
        runUntil(this::runServices); // NotiService starts IMService on its own thread
        // Up to four 10-second idles of the main looper let the scripted message from 2120001
        // arrive.
        for (int i = 0; i < 4 && text(cons, "2120001") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        assertEquals("你好呀", text(cons, "2120001"));
        model.setHomeStatus(); // the app goes to the background
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Up to eight idles wait for the background notification, and the first one posted must
        // end with the new-message text.
        for (int i = 0; i < 8 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertTrue(shadowOf(n).getContentText().toString().endsWith("发送了一条新消息"));
    }
}
