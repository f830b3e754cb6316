package com.velrorix.ui.fragment;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.im.NotiService;
import com.im.basemng.CommentsManager;
import com.im.basemng.ConversationManager;
import com.im.basemng.NoticeManager;
import com.im.entity.YxMessage;
import com.velrorix.R;
import com.velrorix.ui.activity.other.MainActivity;
import com.velrorix.ui.activity.other.VelrorixJobsTest;
import com.velrorix.ui.activity.story.ReadActivity;
import com.velrorix.ui.fragment.story.SelectionFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import apiserver.Host;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The story app's theater, recommendations, messages centre, friends and square (V3, V5-V7). */
@RunWith(RobolectricTestRunner.class)
public class StoryJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void host() {
        Host.server();
    }

    /** The main screen of a logged-in user, the overlay permission prompt declined. */
    static MainActivity main() throws Exception {
        VelrorixJobsTest.login("2120001");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        VelrorixJobsTest.run(1500);
        Dialog permission = ShadowDialog.getLatestDialog();
        if (permission != null) permission.findViewById(R.id.iv_click_cancel).performClick();
        return a;
    }

    /** The view that shows this whole text under root, or null. */
    static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v.isShown() && ((TextView) v).getText().toString().equals(text)) return v;
        return null;
    }

    static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    private String started() {
        Intent i = shadowOf(app).getNextStartedActivity();
        return i.getComponent().getClassName() + ":" + (i.hasExtra("title") ? i.getStringExtra("title") : i.getStringExtra("STORY_ID"));
    }

    @Test
    public void theater() throws Exception {
        MainActivity a = main();
        a.findViewById(R.id.tb_story).performClick();
        VelrorixJobsTest.run(100);
        String[] stories = {"灯塔的一天", "图书馆的旧书", "雨夜的便利店"};
        a.findViewById(R.id.iv_channel_more).performClick();
        ViewGroup panel = a.findViewById(R.id.channelselect_view_more);
        Host.until(() -> panel.getChildCount() == 3);
        assertTrue(panel.isShown());
        int selected = 0;
        while (!panel.getChildAt(selected).isSelected()) selected++;
        int shown = selected;
        Host.until(() -> shows(a.getWindow().getDecorView(), stories[shown]));
        // Another channel is chosen; the back key folds the panel and the theater shows that one.
        int pick = (shown + 1) % 3;
        panel.getChildAt(pick).performClick();
        a.onBackPressed();
        assertFalse(panel.isShown());
        Host.until(() -> shows(a.getWindow().getDecorView(), stories[pick]));
        assertFalse(shows(a.getWindow().getDecorView(), stories[shown]));
        ((View) find(a.getWindow().getDecorView(), stories[pick]).getParent()).performClick();
        assertEquals(ReadActivity.class.getName() + ":" + (301 + pick), started());
    }

    /** Adds the recommendations screen to the main screen, as the host of a screen no tab holds. */
    private static View recommendations(MainActivity a) {
        SelectionFragment f = new SelectionFragment();
        a.getSupportFragmentManager().beginTransaction().add(R.id.frame_layout_top_main, f).commitNow();
        return f.getView();
    }

    private static int requests(String path) {
        int n = 0;
        for (String line : new ArrayList<>(Host.server().log)) if (line.startsWith("GET " + path + " ")) n++;
        return n;
    }

    @Test
    public void recommendationsWithBannerAndRefresh() throws Exception {
        MainActivity a = main();
        View v = recommendations(a);
        Host.until(() -> shows(v, "热门推荐") && shows(v, "互动剧情") && shows(v, "山顶观星"));
        v.findViewById(R.id.tv_head_auth).performClick();
        assertEquals(ReadActivity.class.getName() + ":304", started());
        ViewGroup banner = v.findViewById(R.id.vp_banner);
        banner.getChildAt(0).performClick();
        assertEquals(ReadActivity.class.getName() + ":92319", started());

        // A pull down the list loads it again.
        int before = requests("v3/home/recommand");
        View swipe = v.findViewById(R.id.swipeRefreshLayout_recommand_fragment);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int y = 320; y <= 1300; y += 20) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1300, 0));
        Host.until(() -> requests("v3/home/recommand") == before + 1);
    }

    @Test
    public void recommendationsFromCacheWhenServerIsDown() throws Exception {
        MainActivity a = main();
        View v = recommendations(a);
        Host.until(() -> shows(v, "灯塔的一天"));
        String base = System.getProperty("api.base.url");
        System.setProperty("api.base.url", "http://127.0.0.1:1/api/v1/");
        try {
            View again = recommendations(a);
            Host.until(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(shows(again, "热门推荐") && shows(again, "灯塔的一天"));
        } finally {
            System.setProperty("api.base.url", base);
        }
    }
}
