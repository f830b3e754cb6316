/*
 * Tests drive the app's chat, its messages tab and its payment gates under Robolectric, against
 * the ApiServer that Host.server() returns, which is kept in the static field s. Static helpers
 * make server users, sign one into the app's UserModel and MessageModel singletons and inject
 * incoming messages through s.im.queue. They also open ChatActivity from the intent that
 * ChatActivity.open builds, and read rows, dialogs and the server's request log. A test signs in
 * first and only then opens screens, because open waits on the IM connection of the signed-in
 * user; signing in again resets that state, so a test can change a user's fields and go on.
 * BrowseJobsTest reuses user, signIn, send and badUploadToken.
 */
package mmr.mmq.com.frags.frags.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import apiserver.ApiServer;
import apiserver.Host;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.message.VoiceMessageHandler;
import libs.im.com.build.model.MessageModel;
import libs.im.com.build.model.PayModel;
import libs.im.com.build.model.UpPicManager;
import libs.im.com.build.model.UserModel;
import libs.im.com.build.utils.AbSharedUtil;
import making.mf.com.mmlib.R;
import plugin.im.entity.entity.data.entity.UserEntity;
import quasator.android.acts.Acts.ChatActivity;
import quasator.android.acts.Acts.InfoTaskActivity;
import quasator.android.acts.Acts.MeJobsTest;
import quasator.android.acts.Acts.MomoAct;

import static apiserver.Host.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Static, so every test here and every helper call from BrowseJobsTest works against the same
     * server, its users and its request log.
     */
    private static final ApiServer s = Host.server();

    /**
     * Creates a server user without signing it in: verified (auth_status 1), named from its id,
     * with a fresh IM token and the given gender and lollipop count; tests pass 0 lollipops for a
     * user who must pay and 3 or 5 for one who may chat.
     */
    public static ApiServer.User user(int gender, int lollipop) {
        ApiServer.User u = s.newUser();
        u.name = "用户" + u.id;
        u.gender = gender;
        u.lollipop = lollipop;
        u.auth_status = 1;
        u.rc_token = "rc" + s.newToken();
        return u;
    }

    /** Signs u in to the app as the login does, with the permissions granted. */
    public static ApiServer.User signIn(ApiServer.User u) {
        Application app = RuntimeEnvironment.getApplication();
        UserModel model = UserModel.getInstance();
        // Runs only when a user is already signed in, handing its used count back to refreshUsed
        // before the switch; on a first sign-in getUserInfo is null and this is skipped.
        if (model.getUserInfo() != null) model.refreshUsed(model.getUsed());
        // Ends any IM session and connection listener left by the previous user before the details
        // of u are set.
        MessageModel.getInstance().logoutIM();
        RongIMClient.setConnectionStatusListener(null);
        MessageModel.getInstance().setHelper(new VoiceMessageHandler(app));
        // Each sign-in takes a new token, also when a test signs the same user in again after
        // changing lollipop, auth_status or vip_expire_time.
        u.token = s.newToken();
        // u goes through the server's JSON form (s.json) and Gson into a UserEntity, so the app
        // holds the fields as they are at this moment; tests therefore call signIn again after
        // changing u.
        model.setUserInfo(app, new Gson().fromJson(s.json(u), UserEntity.class));
        model.setInfoReady(true);
        // Granted up front so that recording, camera, gallery and location steps run without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return u;
    }

    /** What the device of from sends to to. */
    public static void send(ApiServer.User from, ApiServer.User to, MessageContent msg) {
        // The sender's id and name go with the message; the portrait is null.
        msg.setUserInfo(new UserInfo(from.id, from.name, null));
        // The extra is filled with the recipient's info only when the caller left it null, so a
        // caller may preset it, as aChatWithAnOperatedProfileGoesThroughTheRoom does to send from
        // the room user for another profile.
        if (msg.getExtra() == null) msg.setExtra(MessageModel.getInstance().getExtraString(new UserInfo(to.id, to.name, null)));
        // Queued at the server for to, from from, typed by the message class's simple name
        // (TextMessage, ImageMessage, VoiceMessage), with the Gson JSON of msg as the body.
        s.im.queue(to.id, from.id, msg.getClass().getSimpleName(), new Gson().toJson(msg));
    }

    /**
     * Opens the chat as open does and returns the activity, dropping the controller for tests that
     * do not step its lifecycle.
     */
    public static ChatActivity chat(String id, String name) throws Exception {
        return open(id, name).get();
    }

    /** The chat with a user, opened as the profile page opens it. */
    public static ActivityController<ChatActivity> open(String id, String name) throws Exception {
        // A one-element array, so the anonymous wrapper below can hand back the intent it
        // receives.
        final Intent[] started = new Intent[1];
        // The wrapper records the intent and starts nothing, so the test can build the activity
        // from it.
        ChatActivity.open(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void startActivity(Intent intent) {
                started[0] = intent;
            }
        }, id, name, null, true);
        // setup takes the activity through create, start and resume.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, started[0]).setup();
        // Returns only once the IM client reports a connection, so a message typed or queued right
        // after does not race it.
        runUntil(MessageModel.getInstance()::isIMConnect);
        return chat;
    }

    static ListView list(Activity chat) {
        return (ListView) chat.findViewById(R.id.lv_chat_list);
    }

    /** The row at position, as the chat's adapter shows it. */
    static View row(Activity chat, int position) {
        ListView list = list(chat);
        // A null convertView makes the adapter inflate a new row on each call, so the result shows
        // the adapter's data for position whether or not the ListView has laid that row out.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Works only on rows that have a tv_chat_content view, such as text messages.
     */
    static String content(Activity chat, int position) {
        return ((TextView) row(chat, position).findViewById(R.id.tv_chat_content)).getText().toString();
    }

    public static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_key_input)).setText(text);
        // The text is set first, then send is tapped.
        chat.findViewById(R.id.tv_key_send).performClick();
        // Idling the main looper runs what the tap posted before the caller checks, for example
        // the fee or VIP dialog that dialogText reads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no dialog was shown, when the latest one is no longer showing, or when it
     * has no view with id; a view found by id must be a TextView.
     */
    static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /**
     * True when the server log has a POST im/send line for to.id that also contains text; text may
     * be message content or a type name such as ImageMessage, which the tests pass as well.
     */
    static boolean sent(ApiServer.User to, String text) {
        // The log is iterated while the lock on s is held.
        synchronized (s) {
            for (String line : s.log) if (line.startsWith("POST im/send") && line.contains("target=" + to.id) && line.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void aMessageShowsInTheMessagesTabUntilItsChatIsOpened() throws Exception {
        // me is a man with no lollipops and she is a woman who never signs in; only me uses the
        // app.
        ApiServer.User me = signIn(user(1, 0)), she = user(0, 0);
        MomoAct home = Robolectric.buildActivity(MomoAct.class).setup().get();
        runUntil(MessageModel.getInstance()::isIMConnect);
        // She sends through the server while only the home screen is open.
        send(she, me, TextMessage.obtain("你好"));
        final TextView badge = (TextView) home.findViewById(R.id.tvMsgCount);
        runUntil(() -> badge.getVisibility() == View.VISIBLE);
        // One unread message gives a badge of 1 and a news row with her name, her text and a count
        // of 1.
        assertEquals("1", badge.getText().toString());
        ListView news = (ListView) home.findViewById(R.id.lv_news_list);
        View row = news.getAdapter().getView(0, null, news);
        assertEquals(she.name, ((TextView) row.findViewById(R.id.tv_news_name)).getText().toString());
        assertEquals("你好", ((TextView) row.findViewById(R.id.tv_news_text)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_news_count)).getText().toString());

        news.performItemClick(row, 0, 0);
        // Robolectric only records the started intent, so the chat is then built from it by hand.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // Opening the chat clears the badge, and the chat shows the message that arrived before it
        // opened.
        runUntil(() -> badge.getVisibility() == View.GONE);
        runUntil(() -> list(chat).getCount() == 1);
        assertEquals("你好", content(chat, 0));
    }

    @Test
    public void chatSendsTextPhotoAndVoice() throws Exception {
        // With five lollipops me may chat freely, as the toast checked after the first message
        // shows.
        ApiServer.User me = signIn(user(1, 5)), she = user(0, 0);
        ChatActivity chat = chat(she.id, she.name);
        type(chat, "晚上好");
        // Waits for both the server's log of the send and the row in the list.
        runUntil(() -> sent(she, "晚上好") && list(chat).getCount() == 1);
        assertEquals("已解锁无限畅聊", ShadowToast.getTextOfLatestToast());

        pickPhoto(chat);
        runUntil(() -> sent(she, "ImageMessage"));

        // Switches the input to the hold-to-talk button.
        chat.findViewById(R.id.tv_key_voice).performClick();
        View talk = chat.findViewById(R.id.tv_key_talk);
        // One down time serves both events; MotionEvent.obtain takes the down time, event time,
        // action, x, y and meta state.
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Moves the paused main looper and its clock on by three seconds, so the up event below
        // comes 3000 ms after the down event and the recording lasts about three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        talk.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        runUntil(() -> sent(she, "VoiceMessage"));
        // Rows follow the send order: text at 0, picture at 1, voice at 2.
        runUntil(() -> list(chat).getCount() == 3);
        assertEquals("晚上好", content(chat, 0));
        assertEquals(View.VISIBLE, row(chat, 1).findViewById(R.id.iv_chat_pic).getVisibility());
        assertEquals(View.VISIBLE, row(chat, 2).findViewById(R.id.iv_chat_voice).getVisibility());
        // used is 3 after the text, the photo and the voice message.
        assertEquals(3, UserModel.getInstance().getUsed());
    }

    /** Picks a photo from the gallery in the chat's input. */
    static void pickPhoto(final Activity chat) throws Exception {
        // Requests an upload token and waits for it to be cached under MarkToken, so the photo's
        // upload has one.
        UpPicManager.getInstance().updateToken(chat);
        runUntil(() -> !AbSharedUtil.getString(chat, "MarkToken").isEmpty());
        // Opens the extra input panel, then taps its gallery button.
        chat.findViewById(R.id.tv_key_more).performClick();
        chat.findViewById(R.id.tv_key_gallery).performClick();
        // The gallery pick is only recorded; its intent is answered on the next line.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // Answers with RESULT_OK and the picture URI from MeJobsTest.galleryPicture, as a gallery
        // app would.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MeJobsTest.galleryPicture()));
    }

    @Test
    public void aPhotoThatCannotBeSentLeavesTheListInStep() throws Exception {
        // Three lollipops let the photo go through the chat gates, so only the IM logout below
        // stops it.
        signIn(user(1, 3));
        ChatActivity chat = chat("2121000", "离线");
        // Counts storage uploads logged so far, to tell when this photo's upload has been made.
        int before = Host.logged("POST qiniu");
        pickPhoto(chat);
        // Logs out of IM right after the pick, while the upload is under way, so the photo cannot
        // be sent.
        MessageModel.getInstance().logoutIM();
        ListView list = list(chat);
        // A 15 s wall-clock limit for the loop below.
        long end = System.currentTimeMillis() + 15000;
        boolean shown = false;
        // Loops until the photo's row has been seen at least once, a new upload has been logged
        // and the list is empty again; for example the count goes from 0 to 1 after the pick, the
        // upload is logged, and the count falling back to 0 ends the loop.
        while (!shown || Host.logged("POST qiniu") == before || list.getAdapter().getCount() > 0) {
            assertTrue(System.currentTimeMillis() < end);
            // With nothing queued on the main looper, it sleeps 20 ms so background work can post
            // its results; otherwise it runs exactly one task, so the check below follows every
            // task.
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(20);
            else shadowOf(Looper.getMainLooper()).runOneTask();
            shown |= list.getAdapter().getCount() == 1;
            // After every task the ListView's count must equal its adapter's, so the view never
            // lags behind or runs ahead of the data.
            assertEquals(list.getAdapter().getCount(), list.getCount());
        }
    }

    /** Puts an upload token that storage refuses in the app's cache (bad), or fetches a good one. */
    public static void badUploadToken(final Context c, boolean bad) throws Exception {
        // bad stores a deadline of Integer.MAX_VALUE and the token "expired"; good stores a
        // deadline of 0 and an empty token.
        AbSharedUtil.putInt(c, "DeadLine", bad ? Integer.MAX_VALUE : 0);
        AbSharedUtil.putString(c, "MarkToken", bad ? "expired" : "");
        UpPicManager.getInstance().updateToken(c);
        // For bad the condition holds at once, since "expired" is not empty; for good it waits for
        // updateToken to store a fetched token.
        runUntil(() -> !AbSharedUtil.getString(c, "MarkToken").isEmpty());
    }

    @Test
    public void aPhotoThatFailsToUploadIsNotSent() throws Exception {
        signIn(user(1, 3));
        ApiServer.User she = user(0, 0);
        ChatActivity chat = chat(she.id, she.name);
        // From here on, uploads use the bad token.
        badUploadToken(chat, true);
        try {
            pickPhoto(chat);
            // Waits for an empty list, then gives the app another second before checking that no
            // ImageMessage went to her.
            runUntil(() -> list(chat).getCount() == 0);
            Host.run(1000);
            assertFalse(sent(she, "ImageMessage"));
        } finally {
            // Restores a fetched token even when a step above fails.
            badUploadToken(chat, false);
        }
    }

    @Test
    public void aVoiceRowReusedWhilePlayingPlaysTheOtherClip() throws Exception {
        ApiServer.User me = signIn(user(1, 3)), she = user(0, 0);
        ChatActivity chat = chat(she.id, she.name);
        // An empty temporary .amr file is the clip, with duration 3.
        VoiceMessage clip = VoiceMessage.obtain(Uri.fromFile(File.createTempFile("clip", ".amr")), 3);
        // Encodes the clip through VoiceMessageHandler, wrapped in a private Message, before it is
        // queued.
        new VoiceMessageHandler(chat).encodeMessage(io.rong.imlib.model.Message.obtain(me.id, Conversation.ConversationType.PRIVATE, clip));
        send(she, me, clip);
        clip.setUserInfo(null); // the next one comes without its sender's info
        // Queued directly and not through send, which would set the user info again.
        s.im.queue(me.id, she.id, "VoiceMessage", new Gson().toJson(clip));
        runUntil(() -> list(chat).getCount() == 2);
        ListView list = list(chat);
        View row = list.getAdapter().getView(0, null, list);
        // The voice icon's tag holds the VoiceMessage that the row shows; its URI is registered on
        // the next line.
        Uri played = ((VoiceMessage) row.findViewById(R.id.iv_chat_voice).getTag()).getUri();
        // ShadowMediaPlayer needs media info for a data source before it can play it; here the
        // clip is 3000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played.toString()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        row.findViewById(R.id.iv_chat_voice).performClick();
        // the list reuses the playing row for the other clip, which is tapped and ends
        list.getAdapter().getView(1, row, list).findViewById(R.id.iv_chat_voice).performClick();
        // Runs the playback callbacks; the test has no assertion and passes if none of these steps
        // throws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTypingTitleStopsWhenTheChatCloses() throws Exception {
        ApiServer.User me = signIn(user(1, 0)), she = user(0, 0);
        // her last message, of two minutes ago, is in the history
        TextMessage hi = TextMessage.obtain("在吗");
        hi.setUserInfo(new UserInfo(she.id, she.name, null));
        io.rong.imlib.model.Message last = io.rong.imlib.model.Message.obtain(she.id, Conversation.ConversationType.PRIVATE, hi);
        // Received 120000 ms, that is two minutes, before now.
        last.setReceivedTime(System.currentTimeMillis() - 120000);
        // Added through the IM client, so the chat finds it in the history when it opens.
        RongIMClient.getInstance().sendMessage(last, null, null, null);
        ActivityController<ChatActivity> chat = open(she.id, she.name);
        final TextView title = (TextView) chat.get().findViewById(R.id.tv_chat_title);
        // Waits for the chat's typing title.
        runUntil(() -> title.getText().toString().startsWith("输入中"));
        chat.pause().stop().destroy();
        // The title is cleared after the chat is destroyed, and the assertion then checks that
        // nothing writes it again during the next three seconds.
        title.setText("");
        Host.run(3000);
        assertEquals("", title.getText().toString());
    }

    @Test
    public void theFirstMessageIsFreeThenLollipopsUnlockTheChat() throws Exception {
        ApiServer.User me = signIn(user(1, 0)), she = user(0, 0);
        ChatActivity chat = chat(she.id, she.name);
        // With no lollipops, the first message goes out.
        type(chat, "第一句");
        runUntil(() -> sent(she, "第一句"));
        // The second is held back and the fee dialog shows instead.
        type(chat, "第二句");
        assertNotNull(dialogText(R.id.tv_fee_info));

        // With three lollipops, a new sign-in and a new chat with her, the third message goes
        // through.
        me.lollipop = 3;
        signIn(me);
        ChatActivity again = chat(she.id, she.name);
        type(again, "第三句");
        runUntil(() -> sent(she, "第三句"));
        // After the paid message, getMarkId for the chat returns her id.
        assertEquals(she.id, MessageModel.getInstance().getMarkId(again));
    }

    @Test
    public void anotherTargetNeedsVip() throws Exception {
        ApiServer.User me = signIn(user(1, 3)), she = user(0, 0), other = user(0, 0);
        // With three lollipops the first chat partner is free.
        type(chat(she.id, she.name), "你好");
        runUntil(() -> sent(she, "你好"));
        // A second chat target asks for VIP.
        type(chat(other.id, other.name), "在吗");
        assertEquals("开通VIP可解除聊天限制", dialogText(R.id.tv_vip_des));

        // vip_expire_time is in epoch seconds: now plus 3600 s, one hour ahead, cast to int.
        me.vip_expire_time = (int) (System.currentTimeMillis() / 1000) + 3600;
        signIn(me);
        type(chat(other.id, other.name), "你好呀");
        runUntil(() -> sent(other, "你好呀"));
    }

    @Test
    public void womenChatOnceVerified() throws Exception {
        ApiServer.User me = user(0, 0), he = user(1, 0);
        // An unverified woman (auth_status -1) gets the verification dialog; after auth_status 1
        // and a new sign-in, the same message goes out.
        me.auth_status = -1;
        signIn(me);
        type(chat(he.id, he.name), "你好");
        assertEquals("完成认证任务无限制畅聊！", dialogText(R.id.tv_content_1));

        me.auth_status = 1;
        signIn(me);
        type(chat(he.id, he.name), "你好");
        runUntil(() -> sent(he, "你好"));
    }

    @Test
    public void photosOfOthersNeedVipAndNoticeLinksOpenTheirPages() throws Exception {
        ApiServer.User me = signIn(user(1, 3)), she = user(0, 0);
        ChatActivity chat = chat(she.id, she.name);
        ImageMessage pic = ImageMessage.obtain();
        // The picture's remote URI is the storage URL that getPicUrl builds for "p1".
        pic.setRemoteUri(Uri.parse(UpPicManager.getPicUrl("p1")));
        send(she, me, pic);
        send(she, me, InformationNotificationMessage.obtain("开通VIP会员或购买棒棒糖，完成身份认证可无限畅聊"));
        runUntil(() -> list(chat).getCount() == 2);
        // Without VIP, tapping her photo shows the VIP dialog.
        row(chat, 0).findViewById(R.id.iv_chat_pic).performClick();
        assertEquals("开通VIP可查看用户发送的照片", dialogText(R.id.tv_vip_des));

        TextView noti = (TextView) row(chat, 1).findViewById(R.id.tv_chat_noti);
        // Each keyword in the notice is a clickable span: the first opens a screen with Data_Page
        // 1, the second one with Data_Page 0, and the third opens InfoTaskActivity.
        click(noti, "VIP会员");
        assertEquals(1, shadowOf(chat).getNextStartedActivity().getIntExtra("Data_Page", -1));
        click(noti, "棒棒糖");
        assertEquals(0, shadowOf(chat).getNextStartedActivity().getIntExtra("Data_Page", -1));
        click(noti, "身份认证");
        assertEquals(InfoTaskActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        type(chat, "你好");
        runUntil(() -> sent(she, "你好") && list(chat).getCount() == 3);
        // notiPayOk("2") adds a fourth row, a notice whose keyword link opens a fragment tagged
        // "7".
        PayModel.getmInstance().notiPayOk("2");
        runUntil(() -> list(chat).getCount() == 4);
        click((TextView) row(chat, 3).findViewById(R.id.tv_chat_noti), "手机验证");
        // Idling completes the fragment transaction before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(chat.getSupportFragmentManager().findFragmentByTag("7"));
    }

    static void click(TextView view, String word) {
        Spanned text = (Spanned) view.getText();
        // The first occurrence of word in the text.
        int start = text.toString().indexOf(word);
        // Spans that overlap the word's range.
        ClickableSpan[] spans = text.getSpans(start, start + word.length(), ClickableSpan.class);
        assertTrue(word, spans.length > 0);
        // The last span returned gets the click, with view as its widget.
        spans[spans.length - 1].onClick(view);
    }

    @Test
    public void aChatWithAnOperatedProfileGoesThroughTheRoom() throws Exception {
        // room is the server's user "50" and she is the preset profile "2120001"; only me is made
        // here.
        ApiServer.User me = signIn(user(1, 0)), room = s.users.get("50"), she = s.users.get("2120001");
        ChatActivity chat = chat(she.id, she.name);
        type(chat, "你好");
        // A message typed to her is logged as sent to room.
        runUntil(() -> sent(room, "你好"));
        TextMessage reply = TextMessage.obtain("你好呀");
        // The reply carries her info in its extra, so send keeps it and the chat with her shows
        // the reply as its second row.
        reply.setExtra(MessageModel.getInstance().getExtraString(new UserInfo(she.id, she.name, null)));
        send(room, me, reply);
        runUntil(() -> list(chat).getCount() == 2);
        assertEquals("你好呀", content(chat, 1));
    }
}
