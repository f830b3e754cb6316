package com.velrorix.ui.activity.story;

import android.app.ActivityThread;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.ui.activity.other.VelrorixJobsTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apiserver.Host;

import static apiserver.Host.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** V4: reading a story page by page, the seek bar's jump, and the bookmark. */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {

    @BeforeClass
    public static void host() {
        Host.server();
    }

    /** The reader, opened by a tap: the screen is in touch mode, as after any tap. */
    private static ActivityController<ReadActivity> open(String story) {
        VelrorixJobsTest.login("2120001");
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
        return Robolectric.buildActivity(ReadActivity.class, new Intent().putExtra("STORY_ID", story).putExtra("STORY_TITLE", "灯塔的一天")).setup();
    }

    private static int loaded(ReadActivity a) {
        return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.listview_read)).getAdapter()).getWrappedAdapter().getCount();
    }

    private static String text(ReadActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void readsPageByPageJumpsAndKeepsTheBookmark() throws Exception {
        ActivityController<ReadActivity> c = open("301");
        ReadActivity a = c.get();
        runUntil(() -> loaded(a) == 10 && a.findViewById(R.id.progressbar_read).getVisibility() == View.GONE);
        assertEquals("24", text(a, R.id.tv_totalcount_read_play));
        ListView list = a.findViewById(R.id.listview_read);
        assertTrue(list.getChildCount() < 10);
        // Reaching the end of what is loaded loads the next page.
        list.setSelection(9);
        runUntil(() -> loaded(a) == 20);
        // The seek bar dragged to its end loads the rest and jumps to the last message.
        SeekBar seek = a.findViewById(R.id.seekbar_read_play);
        long t = SystemClock.uptimeMillis();
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seek.getWidth() - 1, 5, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, seek.getWidth() - 1, 5, 0));
        assertEquals("24", text(a, R.id.tv_orgincount_read_play));
        runUntil(() -> loaded(a) == 24 && a.findViewById(R.id.progressbar_read).getVisibility() == View.GONE);
        assertEquals(24, list.getLastVisiblePosition());
        assertEquals("老周", ((TextView) list.getChildAt(list.getChildCount() - 2).findViewById(R.id.tv_read_name)).getText().toString());

        // Back to a message in the middle, then closed: the bookmark reopens the story there, with
        // all that was loaded asked for at once.
        list.setSelection(13);
        Host.run(300);
        c.pause().stop().destroy();
        int from = Host.server().log.size();
        ReadActivity again = open("301").get();
        runUntil(() -> loaded(again) == 24);
        assertTrue(Host.server().log.get(from).contains("count=24"));
        Host.run(1000);
        assertEquals(13, ((ListView) again.findViewById(R.id.listview_read)).getFirstVisiblePosition());
    }

    /** Reading while the server can't be reached: a failed first page, then a failed next page. */
    @Test
    public void readsOnAfterAFailedRequest() throws Exception {
        String base = System.getProperty("api.base.url");
        String down = "http://127.0.0.1:1/api/v1/";
        System.setProperty("api.base.url", down);
        try {
            ReadActivity none = open("301").get();
            runUntil(() -> none.findViewById(R.id.progressbar_read).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, none.findViewById(R.id.empty_read).getVisibility());
        } finally {
            System.setProperty("api.base.url", base);
        }
        ReadActivity a = open("301").get();
        runUntil(() -> loaded(a) == 10);
        ListView list = a.findViewById(R.id.listview_read);
        System.setProperty("api.base.url", down);
        try {
            list.setSelection(9);
            Host.run(500);
        } finally {
            System.setProperty("api.base.url", base);
        }
        assertEquals(10, loaded(a));
        // Once the server answers again, reaching the end loads the next page.
        list.setSelection(0);
        Host.run(100);
        list.setSelection(9);
        runUntil(() -> loaded(a) == 20);
    }
}
