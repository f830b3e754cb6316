/*
 * Robolectric tests that drive the logged-in main screen through its theater tab, a
 * recommendations screen, the messages centre, the friends list and the square against the local
 * API server. Shared helpers log in and open the main screen (also used by other test classes),
 * find exactly matching visible text, and read the next started activity. Other helpers swap one
 * server route through reflection, point the app at a dead port, or cover the top screens with
 * another and pop back. Tests that change server routing or the base URL restore it in a finally
 * block so later tests see the normal server.
 */
package com.velrorix.ui.fragment;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.im.NotiService;
import com.im.basemng.CommentsManager;
import com.im.basemng.ConversationManager;
import com.im.basemng.NoticeManager;
import com.im.basemng.ObManager;
import com.im.entity.YxMessage;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.ChannelSelectDataManager;
import com.velrorix.ui.activity.other.MainActivity;
import com.velrorix.ui.activity.other.VelrorixJobsTest;
import com.velrorix.ui.activity.story.ReadActivity;
import com.velrorix.ui.fragment.chat.NewsFragment;
import com.velrorix.ui.fragment.square.RootContainerFragment;
import com.velrorix.ui.fragment.story.SelectionFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;
import apiserver.Host;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import static apiserver.Host.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The story app's theater, recommendations, messages centre, friends and square (V3, V5-V7). */
@RunWith(RobolectricTestRunner.class)
public class StoryJobsTest {
    /**
     * Used by started(), which reads intents launched through the application's shadow rather than
     * one activity's.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void host() {
        Host.server();
    }

    /** The main screen of a logged-in user, the overlay permission prompt declined. */
    public static MainActivity main() throws Exception {
        // Logs in as user 2120001. setup() drives the activity through create, start and resume,
        // and the 1500 ms run lets the overlay permission prompt appear before it is looked for.
        VelrorixJobsTest.login("2120001");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(1500);
        Dialog permission = ShadowDialog.getLatestDialog();
        // getLatestDialog is null when no dialog was shown, so the cancel click happens only when
        // the prompt is there.
        if (permission != null) permission.findViewById(R.id.iv_click_cancel).performClick();
        return a;
    }

    /** The view that shows this whole text under root, or null. */
    public static View find(View root, String text) {
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches case-insensitively on substrings, so
        // the loop keeps only shown views whose whole text is equal. A search for "灯塔的一天" thus
        // rejects a view reading "灯塔的一天 续". Each match is cast to TextView.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v.isShown() && ((TextView) v).getText().toString().equals(text)) return v;
        return null;
    }

    public static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    /**
     * Pops the next started intent and reports "class:title", or "class:STORY_ID" when no title
     * extra is set, e.g. "…ReadActivity:302". It fails with an exception when no activity was
     * started.
     */
    private String started() {
        Intent i = shadowOf(app).getNextStartedActivity();
        return i.getComponent().getClassName() + ":" + (i.hasExtra("title") ? i.getStringExtra("title") : i.getStringExtra("STORY_ID"));
    }

    @Test
    public void theater() throws Exception {
        MainActivity a = main();
        a.findViewById(R.id.tb_story).performClick();
        Host.run(100);
        String[] stories = {"灯塔的一天", "图书馆的旧书", "雨夜的便利店"};
        a.findViewById(R.id.iv_channel_more).performClick();
        ViewGroup panel = a.findViewById(R.id.channelselect_view_more);
        // The channel panel fills asynchronously; the test needs all three channels before it
        // looks for the selected one.
        runUntil(() -> panel.getChildCount() == 3);
        assertTrue(panel.isShown());
        int selected = 0;
        while (!panel.getChildAt(selected).isSelected()) selected++;
        // Copied into a variable that is never reassigned because the lambdas below cannot capture
        // selected, which the loop changes.
        int shown = selected;
        runUntil(() -> shows(a.getWindow().getDecorView(), stories[shown]));
        // Another channel is chosen; the back key folds the panel and the theater shows that one.
        int pick = (shown + 1) % 3;
        panel.getChildAt(pick).performClick();
        a.onBackPressed();
        assertFalse(panel.isShown());
        runUntil(() -> shows(a.getWindow().getDecorView(), stories[pick]));
        assertFalse(shows(a.getWindow().getDecorView(), stories[shown]));
        ((View) find(a.getWindow().getDecorView(), stories[pick]).getParent()).performClick();
        assertEquals(ReadActivity.class.getName() + ":" + (301 + pick), started());
    }

    /** Adds the recommendations screen to the main screen, as the host of a screen no tab holds. */
    private static View recommendations(MainActivity a) {
        // commitNow runs the transaction synchronously, so getView() already returns the created
        // view.
        SelectionFragment f = new SelectionFragment();
        a.getSupportFragmentManager().beginTransaction().add(R.id.frame_layout_top_main, f).commitNow();
        return f.getView();
    }

    @Test
    public void recommendationsWithBannerAndRefresh() throws Exception {
        MainActivity a = main();
        View v = recommendations(a);
        // Waits for the section header, a story and at least one banner page, because each arrives
        // from the server separately.
        runUntil(() -> shows(v, "热门推荐") && shows(v, "灯塔的一天")
                && v.findViewById(R.id.vp_banner) != null && ((ViewGroup) v.findViewById(R.id.vp_banner)).getChildCount() > 0);
        v.findViewById(R.id.tv_head_auth).performClick();
        assertEquals(ReadActivity.class.getName() + ":304", started());
        ViewGroup banner = v.findViewById(R.id.vp_banner);
        banner.getChildAt(0).performClick();
        assertEquals(ReadActivity.class.getName() + ":92319", started());

        // A pull down the list loads it again.
        int before = Host.logged("GET v3/home/recommand ");
        View swipe = v.findViewById(R.id.swipeRefreshLayout_recommand_fragment);
        long t = SystemClock.uptimeMillis();
        // A drag from y 300 to 1300 in 20-pixel steps (50 moves), all stamped with the same time
        // t, is far enough for the layout to start refreshing.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int y = 320; y <= 1300; y += 20) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1300, 0));
        assertTrue(((SwipeRefreshLayout) swipe).isRefreshing());
        // The pull reaches the screen when the spinner's animation ends, which drawn frames would
        // tell the spinner; no frames are drawn here.
        for (int i = 0; i < ((ViewGroup) swipe).getChildCount(); i++) {
            View spinner = ((ViewGroup) swipe).getChildAt(i);
            if (spinner.getAnimation() == null) continue;
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(spinner);
        }
        runUntil(() -> Host.logged("GET v3/home/recommand ") == before + 1);
    }

    /** Has the API replacement answer path with answer, until the returned route is put back. */
    @SuppressWarnings("unchecked")
    private static ApiServer.Route answer(String path, Object answer) throws Exception {
        // Reaches ApiServer's private routes map. put returns the route it replaces, or null if
        // the path had none, and the new route gives the same answer to every call.
        Field routes = ApiServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        return ((Map<String, ApiServer.Route>) routes.get(Host.server())).put(path, call -> answer);
    }

    @Test
    public void recommendationsAfterAnAnswerWithoutSectionsAndBackToThem() throws Exception {
        MainActivity a = main();
        // An answer with result 200 and no other fields, so the screen gets a successful reply
        // without sections.
        JsonObject noSections = new JsonObject();
        noSections.addProperty("result", "200");
        ApiServer.Route list = answer("v3/home/recommand", noSections);
        int before = Host.logged("GET v3/home/recommand ");
        View v;
        try {
            v = recommendations(a);
            // Waits for exactly one request, then runs 300 ms more so the reply is handled before
            // the original route is restored in finally.
            runUntil(() -> Host.logged("GET v3/home/recommand ") == before + 1);
            Host.run(300);
        } finally {
            Host.server().route("v3/home/recommand", false, list);
        }
        // After the section-less reply the refresh spinner must have stopped.
        assertFalse(((SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout_recommand_fragment)).isRefreshing());
        // Another screen over it and back: the recommendations load again.
        coverAndBack(a);
        runUntil(() -> shows(v, "热门推荐") && shows(v, "灯塔的一天"));
    }

    /** Covers the screens added over the main one with another screen, and comes back to them. */
    private static void coverAndBack(MainActivity a) {
        FragmentManager fm = a.getSupportFragmentManager();
        // replace removes every fragment in the container, so the screens under it lose their
        // views. executePendingTransactions applies the change now, and the immediate pop puts
        // them back with new views.
        fm.beginTransaction().replace(R.id.frame_layout_top_main, new Fragment()).addToBackStack(null).commit();
        fm.executePendingTransactions();
        fm.popBackStackImmediate();
    }

    /** The messages centre as a screen over the main one, left for another and come back to. */
    @Test
    public void messagesCentreBackFromAnotherScreen() throws Exception {
        MainActivity a = main();
        NewsFragment f = new NewsFragment();
        a.getSupportFragmentManager().beginTransaction().add(R.id.frame_layout_top_main, f).commitNow();
        coverAndBack(a);
        ViewPager pages = f.getView().findViewById(R.id.fl_info_fragment);
        // The click must work on the views recreated after the return, and the pager must still
        // hold its four pages.
        f.getView().findViewById(R.id.rl_news_1).performClick();
        assertEquals(4, pages.getAdapter().getCount());
        runUntil(() -> shows(pages, "晓晴 评论了你的帖子：写得真好"));
    }

    /** Points the app at a port where no server answers, until the returned setting is put back. */
    private static String serverDown() {
        // Nothing listens on port 1 of localhost, so every request fails. The caller restores the
        // returned value.
        String base = System.getProperty("api.base.url");
        System.setProperty("api.base.url", "http://127.0.0.1:1/api/v1/");
        return base;
    }

    @Test
    public void recommendationsFromCacheWhenServerIsDown() throws Exception {
        MainActivity a = main();
        View v = recommendations(a);
        // The first screen must load once from the live server before the server is cut off.
        runUntil(() -> shows(v, "灯塔的一天"));
        String base = serverDown();
        try {
            View again = recommendations(a);
            runUntil(() -> ShadowToast.showedToast("获取数据失败"));
            // While the failure toast shows, the second screen still shows the header and story
            // the earlier load received.
            assertTrue(shows(again, "热门推荐") && shows(again, "灯塔的一天"));
        } finally {
            System.setProperty("api.base.url", base);
        }
    }

    @Test
    public void theaterChannelsFromCacheWhenServerIsDown() throws Exception {
        main();
        // A first main screen loads the three channels before the manager's list is reset with
        // null and the server is cut off.
        runUntil(() -> ChannelSelectDataManager.getInstance().getListStoryAll().size() == 3);
        ChannelSelectDataManager.getInstance().setListAll(null, "0");
        String base = serverDown();
        try {
            MainActivity a = main();
            a.findViewById(R.id.tb_story).performClick();
            a.findViewById(R.id.iv_channel_more).performClick();
            // The second main screen, opened with the server down, must still fill the channel
            // panel with three entries.
            runUntil(() -> ((ViewGroup) a.findViewById(R.id.channelselect_view_more)).getChildCount() == 3);
        } finally {
            System.setProperty("api.base.url", base);
        }
    }

    private static Intent message(String target, Conversation.ConversationType type, String text) {
        // Builds a received text from user 2120002 named 晓晴 to the target conversation. It is
        // wrapped as a YxMessage under FLAG_NOTI_MESSAGE for NotiService.
        TextMessage content = TextMessage.obtain(text);
        content.setUserInfo(new UserInfo("2120002", "晓晴", null));
        Message m = Message.obtain(target, type, content);
        m.setMessageDirection(Message.MessageDirection.RECEIVE);
        return new Intent().putExtra("FLAG_NOTI_MESSAGE", YxMessage.obtain(m));
    }

    /** The badge counts the unread of the four pages; a page's dot shows while it has some and is not shown. */
    @Test
    public void messagesCentreUnreadDotsAndBadge() throws Exception {
        // The managers as a new process has them: no lists, and no screen of an earlier test listening.
        Field observers = ObManager.class.getDeclaredField("mObs");
        // mObs is ObManager's private observer list. Clearing it on each of the three managers,
        // after onLoginOut, detaches screens left listening by earlier tests.
        observers.setAccessible(true);
        ConversationManager.getInstance().onLoginOut();
        CommentsManager.getInstance().onLoginOut();
        NoticeManager.getInstance().onLoginOut();
        for (ObManager m : new ObManager[]{ConversationManager.getInstance(), CommentsManager.getInstance(), NoticeManager.getInstance()}) {
            ((List<?>) observers.get(m)).clear();
        }
        MainActivity a = main();
        View tab = a.findViewById(R.id.tb_chat);
        int[] dots = {R.id.iv_noti_0, R.id.iv_noti_1, R.id.iv_noti_2, R.id.iv_noti_3};
        // Two comment notices and two notices are unread.
        runUntil(() -> shows(tab, "4"));
        for (int i = 0; i < 4; i++) assertEquals(i % 2 == 1, a.findViewById(dots[i]).getVisibility() == View.VISIBLE);

        // A cast group and a friend send a message each.
        Robolectric.buildService(NotiService.class, message("5301", Conversation.ConversationType.GROUP, "大家好")).create().startCommand(0, 1);
        Robolectric.buildService(NotiService.class, message("2120002", Conversation.ConversationType.PRIVATE, "你好")).create().startCommand(0, 1);
        // The badge becomes 6 with the group and private messages. Dot 2 shows for the chat page,
        // while dot 0 stays hidden because page 0 is the one on screen.
        runUntil(() -> shows(tab, "6") && a.findViewById(dots[2]).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, a.findViewById(dots[0]).getVisibility());

        // The friend's chat is opened, then the comments page: each read goes from the badge.
        a.findViewById(R.id.rl_news_2).performClick();
        Host.run(300);
        // The chat list is found through FragmentPagerAdapter's tag, "android:switcher:<pager
        // id>:<position>", for position 2.
        ListView chats = a.getSupportFragmentManager().findFragmentById(R.id.fragment_chat).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.fl_info_fragment + ":2").getView().findViewById(R.id.lv_list);
        assertEquals(1, chats.getCount());
        assertTrue(((TextView) chats.getChildAt(0).findViewById(android.R.id.text1)).getText().toString().endsWith(" (1)"));
        assertEquals("你好", ((TextView) chats.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());
        chats.performItemClick(chats.getChildAt(0), 0, 0);
        assertEquals("com.velrorix.ui.activity.base.TTBaseActivity:晓晴", started());
        // Opening the friend's chat marks its one message read: 6 becomes 5.
        runUntil(() -> shows(tab, "5"));
        a.findViewById(R.id.rl_news_1).performClick();
        // Opening the comments page reads both comment notices: 5 becomes 3, leaving the two
        // notices and the group message.
        runUntil(() -> shows(tab, "3") && shows(a.getWindow().getDecorView(), "晓晴 评论了你的帖子：写得真好"));
        assertEquals(View.INVISIBLE, a.findViewById(dots[1]).getVisibility());
        // Page 0 is no longer on screen and still holds the unread group message, so its dot now
        // shows.
        assertEquals(View.VISIBLE, a.findViewById(dots[0]).getVisibility());
    }

    @Test
    public void friendGroups() throws Exception {
        MainActivity a = main();
        a.findViewById(R.id.tb_my).performClick();
        ExpandableListView list = a.findViewById(R.id.expandableListView);
        // every other user who can log in is a friend: as many as the tests have registered so far
        String[] friends = new String[1];
        runUntil(() -> (friends[0] = friends(list)) != null && shows(list, "剧组伙伴 (0)"));
        // Clicking the first header expands that group so the friends inside become rows.
        list.performItemClick(list.getChildAt(0), 0, 0);
        runUntil(() -> shows(list, "晓晴"));
        // A long press on a friend offers the other group; the friend moves there.
        View friend = find(list, "晓晴");
        long t = SystemClock.uptimeMillis();
        float y = friend.getTop() + friend.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // The 1000 ms run between down and up, with the up stamped t + 1000, outlasts the
        // long-press timeout.
        Host.run(1000);
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, y, 0));
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        ViewGroup groups = pop.getContentView().findViewById(R.id.ll_pop_groups);
        assertEquals(1, groups.getChildCount());
        assertEquals("移动到 剧组伙伴", ((TextView) groups.getChildAt(0)).getText().toString());
        groups.getChildAt(0).performClick();
        assertFalse(pop.isShowing());
        // The friend left the first group, so its count drops by one, e.g. 7 becomes 6.
        int left = Integer.parseInt(friends[0]) - 1;
        runUntil(() -> shows(list, "我的好友 (" + left + ")"));
        // Clicking the first header again toggles that group before the second header's new count
        // is checked.
        list.performItemClick(list.getChildAt(0), 0, 0);
        runUntil(() -> shows(list, "剧组伙伴 (1)"));
    }

    /** How many friends the first group of the list says it holds, or null before it shows. */
    private static String friends(ExpandableListView list) {
        // Looks only at attached rows. The header "我的好友 (7)" matches and yields "7", since every
        // non-digit is removed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
            if (text.matches("我的好友 \\(\\d+\\)")) return text.replaceAll("\\D", "");
        }
        return null;
    }

    private static String firstPost(MainActivity a) {
        // Reads the square tab's list on the main screen; "" while the list or its first row is
        // not there yet.
        ListView posts = a.getSupportFragmentManager().findFragmentById(R.id.fragment_hot).getView().findViewById(R.id.lv_list);
        return posts == null || posts.getChildCount() == 0 ? "" : ((TextView) posts.getChildAt(0).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void squareAndItsOrder() throws Exception {
        MainActivity a = main();
        a.findViewById(R.id.tb_hot).performClick();
        runUntil(() -> firstPost(a).equals("大家最喜欢哪个配角？"));
        assertTrue(shows(a.getWindow().getDecorView(), "评论 12 · 赞 30"));
        a.findViewById(R.id.iv_notice).performClick();
        AlertDialog order = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = order.getListView();
        // The order dialog opens with the first choice checked; picking the third puts a different
        // post first.
        assertEquals(0, choices.getCheckedItemPosition());
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        runUntil(() -> firstPost(a).equals("分享一张今天拍的晚霞"));
        assertFalse(order.isShowing());
        // Leaving the square puts it back in the default order.
        a.findViewById(R.id.tb_story).performClick();
        Host.run(100);
        a.findViewById(R.id.tb_hot).performClick();
        runUntil(() -> firstPost(a).equals("大家最喜欢哪个配角？"));
    }

    /** The square as a screen over the main one, come back to from another: its order still works. */
    @Test
    public void squareBackFromAnotherScreen() throws Exception {
        MainActivity a = main();
        // The square is added over the main screen rather than reached through its tab, then
        // covered and returned to.
        RootContainerFragment f = new RootContainerFragment();
        a.getSupportFragmentManager().beginTransaction().add(R.id.frame_layout_top_main, f).commitNow();
        coverAndBack(a);
        runUntil(() -> firstPost(f).equals("大家最喜欢哪个配角？"));
        f.getView().findViewById(R.id.iv_notice).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        runUntil(() -> firstPost(f).equals("分享一张今天拍的晚霞"));
    }

    /** The first post on the square's page in sight, or "" before it shows. */
    private static String firstPost(Fragment square) {
        // The page on screen is found through the pager's current item and FragmentPagerAdapter's
        // tag. Either the fragment or its view may not exist yet, which gives "".
        ViewPager page = square.getView().findViewById(R.id.page);
        Fragment shown = square.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.page + ":" + page.getCurrentItem());
        ListView posts = shown == null || shown.getView() == null ? null : (ListView) shown.getView().findViewById(R.id.lv_list);
        return posts == null || posts.getChildCount() == 0 ? "" : ((TextView) posts.getChildAt(0).findViewById(android.R.id.text1)).getText().toString();
    }
}
