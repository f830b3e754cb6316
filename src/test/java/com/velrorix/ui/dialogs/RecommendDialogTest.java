/*
 * Robolectric tests of the share dialog on a logged-in main screen: the server-provided texts it
 * shows and the activity each share target starts. The share helper fills a fresh dialog with one
 * story's data, clicks a target and returns the intent that click started. The test first checks
 * the friend and QQ targets. It then registers two WeChat activities in the package manager so the
 * remaining targets resolve to WeChat screens instead of the system chooser.
 */
package com.velrorix.ui.dialogs;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.velrorix.DB.sp.SystemConfigSp;
import com.velrorix.R;
import com.velrorix.ui.activity.other.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apiserver.Host;

import static apiserver.Host.runUntil;
import static com.velrorix.ui.fragment.StoryJobsTest.main;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** V9: the share dialog's texts and targets. */
@RunWith(RobolectricTestRunner.class)
public class RecommendDialogTest {

    /**
     * Starting the API server once per class, before any test logs in or fetches config.
     */
    @BeforeClass
    public static void host() {
        Host.server();
    }

    /**
     * A new dialog is built on each call because the click dismisses the previous one, which the
     * assertion checks. Each call also consumes one started intent from the activity's shadow.
     */
    private static Intent share(MainActivity a, int target) {
        RecommendDialog d = new RecommendDialog(a);
        // The expected share text further down is built from the first, second and fourth
        // arguments: "邀请你参加《title》剧组", then the second argument, then the URL, joined by newlines.
        d.setShareData("灯塔的一天", "海边小镇的日常", "", "http://app.example/story/301", "5301", "301");
        d.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        shown.findViewById(target).performClick();
        assertFalse(shown.isShowing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void shareTargets() throws Exception {
        MainActivity a = main();
        // The dialog is shown only after the stored DATA_SHARE config holds invite_title, so the
        // title and second line asserted below come from that fetched config.
        RecommendDialog.getShareData();
        runUntil(() -> SystemConfigSp.instance().getStrConfig(SystemConfigSp.SysCfgDimension.DATA_SHARE).contains("invite_title"));
        new RecommendDialog(a).show();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("邀请好友一起演", ((TextView) shown.findViewById(R.id.tv_share_title)).getText().toString());
        assertEquals("随时加入随时离开", ((TextView) shown.findViewById(R.id.tv_share_word2)).getText().toString());

        assertEquals("邀请好友", share(a, R.id.tv_recommend_friend).getStringExtra("title"));
        // Without QQ the text goes to the system's share sheet.
        Intent sheet = share(a, R.id.tv_recommend_qq);
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        Intent text = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("邀请你参加《灯塔的一天》剧组\n海边小镇的日常\nhttp://app.example/story/301", text.getStringExtra(Intent.EXTRA_TEXT));
        // With WeChat installed, Moments and a friend's chat get it straight.
        for (String screen : new String[]{"ShareToTimeLineUI", "ShareImgUI"}) {
            ComponentName c = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools." + screen);
            shadowOf(a.getPackageManager()).addActivityIfNotPresent(c);
            shadowOf(a.getPackageManager()).addIntentFilterForActivity(c, new IntentFilter(Intent.ACTION_SEND));
        }
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", share(a, R.id.tv_recommend_wb).getComponent().getClassName());
        Intent wx = share(a, R.id.tv_recommend_wx);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", wx.getComponent().getClassName());
        assertEquals("邀请你参加《灯塔的一天》剧组", wx.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
