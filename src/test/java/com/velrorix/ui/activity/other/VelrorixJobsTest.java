/*
 * Drives the login screen, the settings centre and the main screen through clicks, the way a user
 * would. Each step is checked through the activity intents Robolectric records, toasts, dialogs,
 * popups and view state. Network answers come from the API replacement, and Host's helpers run the
 * main looper until they arrive. The static login helper puts a seeded user into the logged-in
 * state without the login screen, and other test classes call it too.
 */
package com.velrorix.ui.activity.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.im.NotiService;
import com.im.activitys.FragmentWdAct;
import com.im.basemng.LoginManager;
import com.velrorix.R;
import com.velrorix.ui.activity.home.AboutMeActivity;
import com.velrorix.ui.activity.home.HelpMessageActivity;
import com.velrorix.ui.activity.home.MySettingActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import apiserver.ApiServer;
import apiserver.Host;
import plugin.im.entity.entity.data.entity.UserEntity;
import com.velrorix.qr.zxing.activity.CaptureActivity;
import quasator.android.acts.Acts.InfoSafeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The story app's main screen, login and settings centre, as a user runs them (V1, V2, V8). */
@RunWith(RobolectricTestRunner.class)
public class VelrorixJobsTest {
    /**
     * The application of the current test, whose recorded started activities and services the
     * checks read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void host() {
        Host.server();
    }

    /** Logs the seeded user in, as the login screen does with the server's answer. */
    public static void login(String id) {
        // The seeded users are looked up by id; the user must exist.
        ApiServer s = Host.server();
        ApiServer.User u = s.users.get(id);
        // Tokens are derived from the id: 2120001 gets "token2120001" and "rc2120001". They are
        // set on the server's record before it is serialized, so the parsed entity carries them.
        u.token = "token" + id;
        u.rc_token = "rc" + id;
        // The record goes through the server's JSON and Gson into a UserEntity, as a real login
        // answer would.
        LoginManager.getInstance().login(RuntimeEnvironment.getApplication(), new Gson().fromJson(s.json(u), UserEntity.class));
    }

    /**
     * Each call removes the next recorded started activity, so the checks take the intents in the
     * order they were started.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void loginWithPhone() throws Exception {
        // Opened with login_not_auto. The second launch at the end of the test goes without it and
        // finishes at once.
        Activity a = Robolectric.buildActivity(LoginMobileActivity.class, new Intent().putExtra("login_not_auto", true)).setup().get();
        click(a, R.id.iv_login_qq);
        Host.run(300);
        // After the QQ tap, the progress bar is back to GONE.
        assertEquals(View.GONE, a.findViewById(R.id.pb_login).getVisibility());
        click(a, R.id.iv_login_sina);
        Host.run(300);
        // The Sina tap ends with the 已取消 toast, and the progress bar gone again.
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.pb_login).getVisibility());

        // Switches to the phone form, whose fields are filled below.
        click(a, R.id.iv_login_mobile);
        Host.run(300);
        click(a, R.id.tv_login_btn);
        // Empty fields are rejected with a toast right away, so no looper run is needed before
        // this check.
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_login_name)).setText("13800000001");
        ((EditText) a.findViewById(R.id.et_login_password)).setText("wrong");
        click(a, R.id.tv_login_btn);
        // The wrong password is refused in the server's answer, which arrives asynchronously, so
        // the looper runs until the toast shows.
        Host.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        ((EditText) a.findViewById(R.id.et_login_password)).setText("test1234");
        click(a, R.id.tv_login_btn);
        // With the right password, the activity finishes, starts MainActivity and stores uid
        // 2120001.
        Host.until(a::isFinishing);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("2120001", LoginManager.getInstance().getLoginUid(a));
        // With the saved login, the login screen goes straight on to the main screen.
        assertTrue(Robolectric.buildActivity(LoginMobileActivity.class).setup().get().isFinishing());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void settingsCentre() throws Exception {
        login("2120001");
        File junk = new File(app.getCacheDir(), "junk");
        // A 2048-byte file in the cache directory, which the settings screen should report as 2048
        // / 1024 = 2.00KB.
        new java.io.FileOutputStream(junk).write(new byte[2048]);
        Activity a = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        assertEquals("2.00KB", ((TextView) a.findViewById(R.id.tv_clear_cache)).getText().toString());
        TextView bound = a.findViewById(R.id.tv_bindMobile);
        // The bound phone number comes from the server, so the test waits until it is shown.
        Host.until(() -> "已绑定:13800000001".equals(bound.getText().toString()));

        click(a, R.id.feedback);
        assertEquals("总部基地日常", next().getStringExtra("title"));
        // Pairs of entry view id and expected activity class. Each click must start exactly that
        // activity.
        Object[][] entries = {{R.id.helpInfo, HelpMessageActivity.class}, {R.id.aboutme, AboutMeActivity.class},
                {R.id.rl_setting, SettingActivity.class}, {R.id.rl_bindMobile, InfoSafeActivity.class}};
        for (Object[] e : entries) {
            click(a, (Integer) e[0]);
            assertEquals(((Class<?>) e[1]).getName(), next().getComponent().getClassName());
        }

        click(a, R.id.rl_cache);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(100);
        assertEquals("0B", ((TextView) a.findViewById(R.id.tv_clear_cache)).getText().toString());
        assertFalse(junk.exists());

        CheckBox eye = a.findViewById(R.id.NotificationEyeMode);
        eye.performClick();
        assertTrue(eye.isChecked());
        // Eye mode adds a view tagged EYE_MODE to the content view.
        assertTrue(a.findViewById(android.R.id.content).findViewWithTag("EYE_MODE") != null);

        click(a, R.id.exit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(100);
        assertTrue(a.isFinishing());
        assertEquals(LoginMobileActivity.class.getName(), next().getComponent().getClassName());
        Intent clear = shadowOf(app).getNextStartedService();
        assertEquals(NotiService.class.getName(), clear.getComponent().getClassName());
        assertTrue(clear.getBooleanExtra("FLAG_NOTI_CLEAR", false));
        assertEquals("", LoginManager.getInstance().getLoginUid(a));
        assertFalse(a.findViewById(android.R.id.content).findViewWithTag("EYE_MODE") != null);
    }

    /**
     * Finds a view inside the fragment that holds the given container id.
     */
    private View inTab(FragmentActivity a, int fragment, int view) {
        return a.getSupportFragmentManager().findFragmentById(fragment).getView().findViewById(view);
    }

    /** Opens a popup from the view and taps its entry. */
    private void pick(View anchor, int entry) {
        anchor.performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(entry).performClick();
    }

    @Test
    public void mainScreen() throws Exception {
        login("2120001");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // Runs 1.5 s of clock so the permission dialog has been shown before it is dismissed.
        Host.run(1500);
        Dialog permission = ShadowDialog.getLatestDialog();
        permission.findViewById(R.id.iv_click_cancel).performClick();
        assertFalse(permission.isShowing());

        // Parallel arrays: index i pairs a tab button with its fragment container.
        int[] tabs = {R.id.tb_chat, R.id.tb_story, R.id.tb_hot, R.id.tb_my};
        int[] slots = {R.id.fragment_chat, R.id.fragment_story, R.id.fragment_hot, R.id.fragment_my};
        // Visits the tabs in the order 1, 2, 3, 0, ending back on the chat tab. After each click,
        // only the chosen fragment is visible and only its tab is selected.
        for (int t : new int[]{1, 2, 3, 0}) {
            click(a, tabs[t]);
            // Idling runs the fragment transaction the click posted.
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < 4; i++) {
                Fragment f = a.getSupportFragmentManager().findFragmentById(slots[i]);
                assertEquals(i == t, !f.isHidden());
                assertEquals(i == t, a.findViewById(tabs[i]).isSelected());
            }
        }

        click(a, R.id.tb_story);
        shadowOf(Looper.getMainLooper()).idle();
        View left = inTab(a, R.id.fragment_story, R.id.iv_top_left);
        pick(left, R.id.ll_top_scan);
        assertEquals(CaptureActivity.class.getName(), next().getComponent().getClassName());
        pick(left, R.id.ll_top_search);
        assertEquals(StoryListSearchActivity.class.getName(), next().getComponent().getClassName());
        pick(left, R.id.ll_top_screen);
        // The screen entry turns eye mode on. The menu's label then reads 正常模式, and a second tap
        // on that entry turns it off.
        assertTrue(a.getEyeMode());
        assertTrue(a.findViewById(android.R.id.content).findViewWithTag("EYE_MODE") != null);
        left.performClick();
        assertEquals("正常模式", ((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_top_mode)).getText());
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_top_screen).performClick();
        assertFalse(a.getEyeMode());

        View create = inTab(a, R.id.fragment_story, R.id.iv_top_pop);
        // The first four create entries each start an activity with the matching title extra. The
        // fifth opens FragmentWdAct.
        String[] titles = {"创建剧集", "创建自戏", "发布话题", "创建家族"};
        int[] entries = {R.id.ll_create_story, R.id.ll_create_book, R.id.ll_create_topic, R.id.ll_create_family};
        for (int i = 0; i < 4; i++) {
            pick(create, entries[i]);
            assertEquals(titles[i], next().getStringExtra("title"));
        }
        pick(create, R.id.ll_create_wd);
        assertEquals(FragmentWdAct.class.getName(), next().getComponent().getClassName());

        // A new intent with FLAG_PUSH_TYPE 2 brings the hot tab forward.
        c.newIntent(new Intent().putExtra("FLAG_PUSH_TYPE", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.getSupportFragmentManager().findFragmentById(R.id.fragment_hot).isHidden());
        // FLAG_NOTI_TYPE 3 brings the chat tab forward with its pager at item 3, checked after 1 s
        // of clock.
        c.newIntent(new Intent().putExtra("FLAG_NOTI_TYPE", 3));
        Host.run(1000);
        assertFalse(a.getSupportFragmentManager().findFragmentById(R.id.fragment_chat).isHidden());
        assertEquals(3, ((ViewPager) inTab(a, R.id.fragment_chat, R.id.fl_info_fragment)).getCurrentItem());

        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only shows the toast and keeps the activity.
        assertEquals("再按一次返回键回到桌面", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // A second press straight after the first finishes the activity.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }
}
