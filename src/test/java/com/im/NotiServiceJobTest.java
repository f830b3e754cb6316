/*
 * Logs the seeded user in, starts IMService and waits for the IM connection. It then has the API
 * replacement deliver a message and passes the service intent the app started to a NotiService by
 * hand. Later messages are built in the test and sent through the same onHandleIntent. The checks
 * cover the notification's id, title and text, the screen its tap opens, the settings switch, a
 * second sender, and a group, and end with the cancel and clear extras.
 */
package com.im;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.im.basemng.LoginManager;
import com.im.chat.ChatListFragment;
import com.im.entity.YxMessage;
import com.velrorix.DB.DBInterface;
import com.velrorix.DB.entity.InfoConEntity;
import com.velrorix.R;
import com.velrorix.ui.activity.other.MainActivity;
import com.velrorix.ui.activity.other.SettingActivity;
import com.velrorix.ui.activity.other.VelrorixJobsTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apiserver.Host;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** V10: messages received through the IM connection show as notifications, which its extras clear. */
@RunWith(RobolectricTestRunner.class)
public class NotiServiceJobTest {
    /**
     * A new application for each test, which Robolectric supplies.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the API replacement, and points the settings at it, before any test runs.
     */
    @BeforeClass
    public static void host() {
        Host.server();
    }

    @Test
    public void notifiesReceivedMessages() throws Exception {
        VelrorixJobsTest.login("2120001");
        Robolectric.buildService(IMService.class).create().startCommand(0, 1);
        // The connection is made asynchronously, so the looper's clock is run until the login
        // manager reports IM as connected.
        Host.runUntil(() -> LoginManager.getInstance().checkIMStatus());
        // A family group whose info was kept earlier; its id is no number.
        InfoConEntity family = new InfoConEntity();
        family.id = "family_7";
        family.name = "周末读书会";
        family.relation = "family";
        DBInterface.instance().init(app);
        DBInterface.instance().batchInsertOrUpdateInfoConEntity(family);
        // The API replacement's IM sends 2120001 a text from 2120002, whose user info carries the
        // name 晓晴.
        Host.server().im.queue("2120001", "2120002", "TextMessage", "{\"content\":\"你好\",\"userInfo\":{\"id\":\"2120002\",\"name\":\"晓晴\"}}");
        Intent[] started = new Intent[1];
        // Robolectric only records started services. The loop polls for the one the incoming
        // message starts, and the one-element array lets the lambda store it.
        Host.runUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        NotiService service = Robolectric.buildService(NotiService.class).create().get();
        // The recorded intent is handed to the service directly, so the test controls when each
        // intent is handled.
        service.onHandleIntent(started[0]);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.runUntil(() -> shadowOf(nm).size() == 1);
        // The notification's id is the sender's numeric id.
        Notification n = shadowOf(nm).getNotification(2120002);
        assertEquals("晓晴", n.extras.getString(Notification.EXTRA_TITLE));
        // The text is the sender's name and the content, joined by a colon.
        assertEquals("晓晴:你好", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A tap opens the main screen on the messages tab's private chats.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
        // Gives the main screen 2.5 s of looper clock to build its tabs before the pager is read.
        Host.run(2500);
        View chat = main.getSupportFragmentManager().findFragmentById(R.id.fragment_chat).getView();
        // Item 2 of the messages tab's pager.
        assertEquals(2, ((ViewPager) chat.findViewById(R.id.fl_info_fragment)).getCurrentItem());

        // The cancel extra carries the sender's id as a string, the same value as the notification
        // id above.
        service.onHandleIntent(new Intent().putExtra("FLAG_NOTI_CANCEL", "2120002"));
        assertEquals(0, shadowOf(nm).size());

        // With notifications switched off in the settings, a message shows none.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The first click turns notifications off; the second click further down turns them back
        // on.
        settings.findViewById(R.id.cb_notification).performClick();
        TextMessage text = TextMessage.obtain("在吗");
        text.setUserInfo(new io.rong.imlib.model.UserInfo("2120002", "晓晴", null));
        Message m = Message.obtain("2120002", Conversation.ConversationType.PRIVATE, text);
        // Marked as received, the way a message from the IM connection arrives.
        m.setMessageDirection(Message.MessageDirection.RECEIVE);
        service.onHandleIntent(new Intent().putExtra("FLAG_NOTI_MESSAGE", YxMessage.obtain(m)));
        // Runs 1 s of clock so any delayed posting would have happened before asserting that there
        // is none.
        Host.run(1000);
        assertEquals(0, shadowOf(nm).size());
        settings.findViewById(R.id.cb_notification).performClick();
        service.onHandleIntent(new Intent().putExtra("FLAG_NOTI_MESSAGE", YxMessage.obtain(m)));
        Host.runUntil(() -> shadowOf(nm).size() == 1);

        // A second user's message: once the sender's info has come, the private chats row shows the name.
        text = TextMessage.obtain("早");
        text.setUserInfo(new io.rong.imlib.model.UserInfo("2120003", "林林", null));
        m = Message.obtain("2120003", Conversation.ConversationType.PRIVATE, text);
        m.setMessageDirection(Message.MessageDirection.RECEIVE);
        service.onHandleIntent(new Intent().putExtra("FLAG_NOTI_MESSAGE", YxMessage.obtain(m)));
        Host.runUntil(() -> shadowOf(nm).size() == 2);
        // The extra 500 ms gives the chat list time to refresh once the sender's info has come.
        Host.run(500);
        // The ChatListFragment is one of the messages tab's child fragments, so it is looked up by
        // type.
        ListView rows = main.getSupportFragmentManager().findFragmentById(R.id.fragment_chat).getChildFragmentManager().getFragments().stream().filter(f -> f instanceof ChatListFragment).findFirst().get().getView().findViewById(R.id.lv_list);
        // The row shows the name with the unread count of 1.
        assertEquals("林林 (1)", ((TextView) rows.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

        // The family's message shows under the id that non-numeric targets share.
        m = Message.obtain("family_7", Conversation.ConversationType.GROUP, text);
        m.setMessageDirection(Message.MessageDirection.RECEIVE);
        service.onHandleIntent(new Intent().putExtra("FLAG_NOTI_MESSAGE", YxMessage.obtain(m)));
        Host.runUntil(() -> shadowOf(nm).size() == 3);
        // The title is the group name from the stored entity, not the sender's name.
        assertEquals("周末读书会", shadowOf(nm).getNotification(100).extras.getString(Notification.EXTRA_TITLE));

        // The clear extra removes all three notifications at once.
        service.onHandleIntent(new Intent().putExtra("FLAG_NOTI_CLEAR", true));
        assertEquals(0, shadowOf(nm).size());
        // Logs the user out, ending the login this test began.
        LoginManager.getInstance().setLogout();
    }
}
