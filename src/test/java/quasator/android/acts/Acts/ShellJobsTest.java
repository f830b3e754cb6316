/*
 * Robolectric tests walk the shell screens against the server from Host.server(): SplashActivity,
 * LoginActivity, ForgetActivity, RegistActivity and the MomoAct tabs. They type into fields and
 * click buttons, then check toasts, the next started activity, shared preferences, the server's
 * user records and its request log. next and nextIntent read the application's started-activity
 * queue, so each check sees the next screen the app asked for. Waits use Host.run for a fixed time
 * and Host.until for a condition. The UserModel and MessageModel singletons carry state between
 * steps, so tests set or reset it first.
 */
package quasator.android.acts.Acts;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import apiserver.ApiServer;
import apiserver.Host;
import libs.im.com.build.model.MessageModel;
import libs.im.com.build.model.UserModel;
import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.RequestConfig;
import libs.im.com.build.nwork.ResultCallback;
import libs.im.com.build.utils.AbSharedUtil;
import making.mf.com.mmlib.R;
import plugin.im.entity.entity.data.entity.UserEntity;
import plugin.im.entity.entity.data.struct.BaseResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shell's jobs as a user runs them: start, log in, forgotten password, register, main tabs. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    @BeforeClass
    public static void host() {
        Host.server();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** The next screen that was started, past the system's permission dialog. */
    private String next() {
        // Returns null when nothing was started; m2 relies on this to show that a refused login
        // opens no screen.
        Intent intent = nextIntent();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private Intent nextIntent() {
        Intent intent;
        // Intents without a component are consumed and dropped, so later calls never see them.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /**
     * Sets the text directly, with no key events. Casting to TextView also covers EditText fields.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void m1FirstStartOpensLoginThenAStartAfterALoginOpensTheTabs() throws Exception {
        // The location comes from system properties; the stored province and city come back
        // without their trailing 省 and 市.
        System.setProperty("location.province", "广东省");
        System.setProperty("location.city", "深圳市");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 300 ms lets this first start finish the splash and ask for the login screen.
        Host.run(300);
        assertTrue(splash.isFinishing());
        assertEquals(LoginActivity.class.getName(), next());
        assertEquals("广东", AbSharedUtil.getString(app, "province"));
        assertEquals("深圳", AbSharedUtil.getString(app, "city"));

        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_account, "2120004");
        type(login, R.id.et_password, "test1234");
        login.findViewById(R.id.btn_login).performClick();
        // Host.until waits for the finish, and then the next started screen must be the tabs.
        Host.until(login::isFinishing);
        assertEquals(MomoAct.class.getName(), next());

        UserModel.getInstance().setInfoReady(false);
        // The log size is recorded so that the final check searches only requests made after the
        // second splash.
        int logged = Host.server().log.size();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // 1500 ms gives the second splash time to start the tabs.
        Host.run(1500);
        Intent tabs = nextIntent();
        assertEquals(MomoAct.class.getName(), tabs.getComponent().getClassName());
        // the tabs start a clean task, so the splash left open under them goes
        assertTrue((tabs.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (tabs.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Waits until the push-config request appears among the requests logged since the second
        // start.
        Host.until(() -> Host.server().log.subList(logged, Host.server().log.size()).toString().contains("GET other/push/config"));
    }

    @Test
    public void m2LoginRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_account, "2120001");
        login.findViewById(R.id.btn_login).performClick();
        // With only the account typed, the empty password is caught at once, so the toast is read
        // without waiting.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        Host.run(1000);
        type(login, R.id.et_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        Host.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A null next() shows that neither attempt started another screen.
        assertEquals(null, next());
    }

    @Test
    public void m2ForgottenPasswordIsResetWithTheSmsCode() throws Exception {
        // A new server user gets a known phone and an old password, so the reset shows on the
        // server's record.
        final ApiServer.User user = Host.server().newUser();
        user.phone = "13900000077";
        user.password = "oldpass1";
        final Activity forget = Robolectric.buildActivity(ForgetActivity.class,
                new Intent().putExtra("account", user.phone)).setup().get();
        forget.findViewById(R.id.tv_code).performClick();
        // smsCode(phone, 0) stays null until the server has sent a code, and that code is then
        // typed in.
        Host.until(() -> Host.smsCode(user.phone, 0) != null);
        type(forget, R.id.et_code, Host.smsCode(user.phone, 0));
        type(forget, R.id.et_password, "newpass1");
        type(forget, R.id.et_repeat, "newpass1");
        forget.findViewById(R.id.tv_change_btn).performClick();
        Host.until(forget::isFinishing);
        // After the screen finishes, both the server record and the InfoPwd preference hold the
        // new password.
        assertEquals("newpass1", user.password);
        assertEquals("newpass1", AbSharedUtil.getString(forget, "InfoPwd"));
    }

    @Test
    public void m3RegisterWithNicknameGenderPickedFieldsAndAvatar() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_reg).performClick();
        // RegistActivity is built from the intent that the register button queued on the login
        // activity's shadow.
        final Activity regist = Robolectric.buildActivity(RegistActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        Host.run(500);

        regist.findViewById(R.id.ll_regist_name).performClick();
        // The name row opens an AlertDialog; its et_dialog field takes the nickname, and the
        // positive button applies it.
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.et_dialog)).setText("小新");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // tv_regist_0 picks the gender that is stored as 0 on the server.
        regist.findViewById(R.id.tv_regist_0).performClick();

        ExpandableListView rows = (ExpandableListView) regist.findViewById(R.id.elv_regist_new);
        // Group 0 is expanded, then child rows 2 and 3 are clicked by position. Each click opens a
        // picker that MeJobsTest.pick answers, and the age and city checked on the server below
        // come from these picks.
        rows.expandGroup(0);
        Host.run(100);
        rows.performItemClick(rows.getChildAt(2), 2, 0);
        MeJobsTest.pick(5);
        rows.performItemClick(rows.getChildAt(3), 3, 0);
        MeJobsTest.pick(18, 0);
        Host.run(100);
        assertEquals("广东-广州", ((TextView) rows.getChildAt(3).findViewById(R.id.tv_regist_input)).getText().toString());

        // The file count taken first lets the wait end only on this avatar's upload.
        int uploads = Host.server().qiniu.files.size();
        MeJobsTest.pickFromGallery(regist, regist.findViewById(R.id.iv_regist_avatar));
        Host.until(() -> Host.server().qiniu.files.size() > uploads);
        // the screen shows no sign of the upload's end: wait until the app holds the avatar's address
        java.lang.reflect.Field infos = RegistActivity.class.getDeclaredField("mInfos");
        // Slot 5 of mInfos is the one polled; setAccessible lets the test read the field whatever
        // its access.
        infos.setAccessible(true);
        Host.until(() -> !((String[]) infos.get(regist))[5].isEmpty());

        regist.findViewById(R.id.tv_regist_btn).performClick();
        Host.until(regist::isFinishing);
        assertEquals(MomoAct.class.getName(), next());
        // The new user is found by the uid the app stored after registering, and each chosen field
        // is compared with that server record.
        ApiServer.User user = Host.server().users.get(UserModel.getInstance().getUid());
        assertEquals("小新", user.name);
        assertEquals(0, user.gender);
        assertEquals("25", user.age);
        assertEquals("广东-广州", user.city);
        assertTrue(user.portrait.contains("/files/"));
        // The stored InfoPwd must equal the password the server holds for the new user.
        assertEquals(user.password, AbSharedUtil.getString(app, "InfoPwd"));

        regist.findViewById(R.id.tv_regist_rule).performClick();
        // The rules link is tried after registering, taking the next intent from regist's shadow.
        Intent rules = shadowOf(regist).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(SetInfoActivity.class, rules).setup().get();
        Host.run(300);
        assertEquals("使用规范", ((TextView) page.findViewById(R.id.title_tv_0)).getText().toString());
    }

    @Test
    public void m4TabsBadgePaymentNoticeDoubleBackAndKickOff() throws Exception {
        final ApiServer.User user = Host.server().newUser();
        user.name = "阿强";
        user.gender = 1;
        user.token = Host.server().newToken();
        user.rc_token = "rc" + Host.server().newToken();
        // The user goes into UserModel straight from the server's JSON, with no login screen;
        // rc_token is the token that both IM connects below are counted by.
        UserModel.getInstance().setUserInfo(app, new Gson().fromJson(Host.server().json(user), UserEntity.class));
        ActivityController<MomoAct> first = Robolectric.buildActivity(MomoAct.class).setup();
        Activity momo = first.get();
        Host.run(1000);

        ViewPager pager = (ViewPager) momo.findViewById(R.id.viewpager);
        int[] tabs = {R.id.menu_city_id, R.id.menu_letter_id, R.id.menu_dynamics_id, R.id.menu_me_id};
        // Tabs are checked from last to first so each check moves the pager; index i matches
        // tabs[i].
        for (int i = 3; i >= 0; i--) {
            ((RadioGroup) momo.findViewById(R.id.home_radiogroup)).check(tabs[i]);
            assertEquals(i, pager.getCurrentItem());
        }

        final TextView badge = (TextView) momo.findViewById(R.id.tvMsgCount);
        // A text message from 2120001 is queued for this user, and the badge must appear with
        // count 1.
        Host.server().im.queue(user.id, "2120001", "TextMessage",
                "{\"content\":\"你好\",\"extra\":\"{\\\"id\\\":\\\"2120001\\\",\\\"name\\\":\\\"小雨\\\"}\"}");
        Host.until(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        // The log size is recorded so the later search covers only requests made after these
        // notices.
        int logged = Host.server().log.size();
        // a notice without an extra comes first and is passed over
        Host.server().im.queue(user.id, "1000000", "InformationNotificationMessage", "{\"message\":\"通知\",\"extra\":\"\"}");
        // A pay notice of type 3 gives the 500-lollipop toast and a logged request that mentions
        // the top-up.
        Host.server().im.queuePayNotice(user.id, "充值成功", "3");
        Host.until(() -> "500棒棒糖 购买成功！".equals(ShadowToast.getTextOfLatestToast()));
        Host.until(() -> Host.server().log.subList(logged, Host.server().log.size()).toString().contains("充值 500棒棒糖"));

        // Comparing connect requests with this token before and after the recreate shows that no
        // new connect was made.
        int connects = Host.logged("im/connect {token=" + user.rc_token);
        first.recreate(); // the screen turns: IM stays connected
        momo = first.get();
        Host.run(1000);
        assertEquals(connects, Host.logged("im/connect {token=" + user.rc_token));
        assertTrue(MessageModel.getInstance().isIMConnect());

        // A volume key is not consumed by the tabs screen.
        assertFalse(momo.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only toasts. The second, sent without a pause, finishes the activity.
        momo.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Host.run(100);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        momo.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(momo.isFinishing());

        // A second MomoAct connects IM with the same token. The test then posts im/connect with
        // that token as another device, after which the app toasts the kick-off and opens login.
        ActivityController<MomoAct> second = Robolectric.buildActivity(MomoAct.class).setup();
        Activity again = second.get();
        Host.until(MessageModel.getInstance()::isIMConnect);
        HashMap<String, String> otherDevice = new HashMap<>();
        otherDevice.put("token", user.rc_token);
        HttpUtils.post(RequestConfig.Url_Main_V1 + "im/connect", new ResultCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response) {
            }
        }, otherDevice);
        // Polls up to 100 times in 100 ms steps until the second screen finishes.
        for (int i = 0; i < 100 && !again.isFinishing(); i++) Host.run(100);
        assertEquals("该账号在其它设备登录，请确认是否存在安全隐患", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next());
        first.destroy();
        second.destroy();
    }
}
