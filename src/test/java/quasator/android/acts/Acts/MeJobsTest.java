/*
 * Robolectric tests that drive the Me pages of the app against the in-process API replacement
 * reached through Host.server(), acting the way a user would. A test first edits a server-side
 * ApiServer.User and signs it in, so the app loads that record. It then builds the activity, taps
 * views and answers dialogs, pickers and the gallery popup through the helpers. Last, it waits
 * with runUntil or Host.until until the user record, the server log or the screen shows the
 * outcome. The helpers find views on whichever fragment is on top of the R.id.ll_user_main
 * container. network() swaps an OkHttp interceptor into the app's shared client to delay or break
 * requests, and that interceptor stays in place until network is called again, so tests reset it
 * with network(0).
 */
package quasator.android.acts.Acts;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.ApiServer;
import apiserver.Host;
import libs.im.com.build.model.UpPicManager;
import libs.im.com.build.model.UserModel;
import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.RequestConfig;
import libs.im.com.build.nwork.ResultCallback;
import libs.im.com.build.utils.AbSharedUtil;
import making.mf.com.mmlib.R;
import mmr.mmq.com.frags.frags.home.BindFragment;
import mmr.mmq.com.frags.frags.home.PasswordFragment;
import mmr.mmq.com.frags.frags.home.PwdFragment;
import plugin.im.entity.entity.data.struct.LoginResult;

import static apiserver.Host.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me pages' jobs as a user runs them: settings, account security, verification tasks. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    @BeforeClass
    public static void host() {
        // Host.server() is touched once before the first test, so whatever it prepares on first
        // use is done before any activity is built.
        Host.server();
    }

    /** A new user of the given gender, not yet verified, with the password "pass1234". */
    static ApiServer.User newUser(int gender) {
        // The user is created on the server side; its fields reach the app only through a later
        // login, which is why tests call signIn again after changing them.
        ApiServer.User u = Host.server().newUser();
        u.name = "测试";
        u.gender = gender;
        // m14 later sees this move to 0 once the real-name info is submitted, and sets it to 1 by
        // hand to stand for a verified user.
        u.auth_status = -1;
        u.password = "pass1234";
        return u;
    }

    /** Fills every field of the profile that the first verification task asks for. */
    static void completeProfile(ApiServer.User u) {
        // These fields are written on the server record only, so a signed-in app sees them after
        // the next signIn; taskListWaitsForTheProfileAndTheInfo relies on exactly that.
        u.portrait = "http://127.0.0.1/p.png";
        u.interest = "跑步";
        u.salary = "5000～10000";
        u.city = "广东-广州";
        u.work = "工程师";
        u.height = 176;
    }

    /**
     * Shorthand for a fresh unverified user of that gender, signed in straight away.
     */
    static ApiServer.User signIn(int gender) throws Exception {
        return signIn(newUser(gender));
    }

    /** Logs the user in to the app, as a new start after a login does. */
    static ApiServer.User signIn(ApiServer.User u) throws Exception {
        // This is a real HTTP login against the API replacement; its user info is then stored in
        // UserModel the way the app's own login flow would store it.
        LoginResult login = login(u.id, u.password);
        UserModel.getInstance().setUserInfo(RuntimeEnvironment.getApplication(), login.getInfo());
        final Context app = RuntimeEnvironment.getApplication();
        // Granting the camera permission up front means no permission prompt gets in the way when
        // a test later opens the picture popup.
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);
        UpPicManager.getInstance().updateToken(app);
        // The wait ends only once the value updateToken stores under "MarkToken" is non-empty, so
        // later picture uploads do not start before that fetch has finished.
        Host.until(() -> !AbSharedUtil.getString(app, "MarkToken").isEmpty());
        return u;
    }

    /**
     * Posts the login form and blocks until the callback delivers a result. Only onSuccess sets
     * the reference, so a failed request leaves it null and the wait's condition stays unmet.
     */
    static LoginResult login(String account, String password) throws Exception {
        final AtomicReference<LoginResult> result = new AtomicReference<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("name", account);
        params.put("password", password);
        HttpUtils.post(RequestConfig.Url_Login, new ResultCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult response) {
                result.set(response);
            }
        }, params);
        Host.until(() -> result.get() != null);
        return result.get();
    }

    /** The view on the page showing (pages under it keep their views, hidden). */
    private static View find(Activity activity, int id) {
        // Hidden pages under the top one keep their views, so a plain activity.findViewById could
        // return a hidden copy with the same id. The top fragment is searched first, and the
        // activity only when no fragment is present or the id is not in it.
        Fragment page = top(activity);
        View view = page == null ? null : page.getView().findViewById(id);
        return view != null ? view : activity.findViewById(id);
    }

    /**
     * EditText is a TextView, so this cast covers both input fields and labels.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) find(activity, id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        // performClick only runs the listener; idle() then drains the main looper so posted work
        // has happened before the next step. That work includes fragment transactions, dialog
        // shows and toasts.
        find(activity, id).performClick();
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper up to now; it does not wait for network
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page on top of the activity's container. */
    private static Fragment top(Activity activity) {
        // findFragmentById returns the fragment most recently added to that container, which is
        // the visible page. It returns null when the activity has no such container, as with the
        // plain host in m13PasswordPageAsksACodeForTheBoundPhone.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.ll_user_main);
    }

    /** A picture in the gallery: a small PNG file. */
    public static Uri galleryPicture() throws Exception {
        File file = File.createTempFile("gallery", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8×8 ARGB bitmap written as PNG; PNG is lossless, so the quality argument of 100
            // has no effect.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Taps the view, picks "from the gallery" in the popup and returns a picture as the gallery would. */
    public static void pickFromGallery(Activity activity, View view) throws Exception {
        // Two pictures picked less than a second apart would get the same key, and m11 asserts
        // that portrait and background differ.
        Thread.sleep(1000); // upload keys are made of the user id and the second
        view.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // R.id.btn_2 is the gallery choice in the popup the tap opened.
        popup.getContentView().findViewById(R.id.btn_2).performClick();
        // The picker intent is taken from the activity's started-for-result queue, then handed
        // back with RESULT_OK and the PNG's file Uri, as the gallery app would return it.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(galleryPicture()));
        idle();
    }

    /** Types text into the latest edit dialog and confirms it. */
    private static void answerEdit(String text) {
        // Assumes the latest dialog is an AlertDialog with an R.id.et_dialog field; the positive
        // button submits the text.
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.et_dialog)).setText(text);
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Turns the wheels of the latest picker to the given indexes and confirms. */
    static void pick(int... indexes) {
        ViewGroup root = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The walk follows the picker dialog's layout: the first child of the content view holds a
        // bar at index 0, whose second child confirms, and the wheel row at index 1.
        ViewGroup picker = (ViewGroup) ((ViewGroup) root.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup wheels = (ViewGroup) picker.getChildAt(1);
        // NumberPicker.setValue does not call the value-change listener, so the picked values
        // count only through what the confirm step reads from the wheels. In
        // m12EditProfileIsSaved, pick(35) on the height wheel yields 175, and pick(10, 0) on the
        // city wheels yields "浙江-杭州".
        for (int i = 0; i < indexes.length; i++) ((NumberPicker) wheels.getChildAt(i)).setValue(indexes[i]);
        ((ViewGroup) picker.getChildAt(0)).getChildAt(1).performClick();
        idle();
    }

    private static String title(Activity activity) {
        // Reads the title from the top fragment's view only, so it needs a page in
        // R.id.ll_user_main.
        return ((TextView) top(activity).getView().findViewById(R.id.title_tv_0)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) find(activity, id)).getText().toString();
    }

    /** The task list, once it shows the real-name data. */
    private static InfoTaskActivity openTasks() throws Exception {
        // setup() runs create, start and resume. The wait then ends as soon as the photo button
        // either gets a click listener or leaves the ic_btn_go image, either of which shows the
        // loaded state has been drawn.
        final InfoTaskActivity task = Robolectric.buildActivity(InfoTaskActivity.class).setup().get();
        runUntil(() -> find(task, R.id.iv_btn_photo).hasOnClickListeners() || image(task, R.id.iv_btn_photo) != R.drawable.ic_btn_go);
        return task;
    }

    private static int image(Activity activity, int id) {
        // Returns the resource id the drawable was loaded from, so it can be compared with
        // R.drawable constants.
        return shadowOf(((ImageView) find(activity, id)).getDrawable()).getCreatedFromResId();
    }

    /** Asks for the SMS code on the page showing and, once the page counts down, types it in. */
    private static void enterCode(Activity activity, final String phone) throws Exception {
        // The log size before the tap marks where to look, so a code sent earlier for the same
        // phone is not picked up.
        int from = Host.server().log.size();
        click(activity, R.id.tv_code);
        // Both conditions are needed: the code must be in the server log, and the button must show
        // its "（等待" countdown, which means the app has handled the answer.
        runUntil(() -> Host.smsCode(phone, from) != null && text(activity, R.id.tv_code).startsWith("（等待"));
        type(activity, R.id.et_code, Host.smsCode(phone, from));
    }

    /** How many SMS codes the API replacement sent after its first from log lines. */
    private static long smsSent(int from) {
        // Counts only lines after index from, so a count of 1 means exactly one code was sent
        // since that point.
        return Host.server().log.subList(from, Host.server().log.size()).stream().filter(l -> l.startsWith("sms code ")).count();
    }

    /** The app's network from now on: requests go out ms late, fail as with no connection if ms < 0. */
    public static void network(final int ms) throws Exception {
        // The OkHttp client sits in a private field of the HttpUtils instance, so it is reached by
        // reflection. OkHttp 2's interceptors() returns the client's live, mutable list.
        Field client = HttpUtils.class.getDeclaredField("mClient");
        client.setAccessible(true);
        List<Interceptor> chain = ((OkHttpClient) client.get(HttpUtils.getmInstance())).interceptors();
        // Clearing first means each call replaces the previous interceptor instead of stacking
        // delays; it also removes any other interceptors already on that client.
        chain.clear();
        chain.add(c -> {
            // Throwing before proceed means the request never reaches the server and the app's
            // callback sees an I/O failure, as with no connection.
            if (ms < 0) throw new IOException("no connection");
            try {
                // The delay runs on the request's thread, so with ms = 1000 a test can pause or
                // destroy a page before the answer comes back.
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            return c.proceed(c.request());
        });
    }

    /** The main tabs showing the Me tab. */
    private static MomoAct openMeTab() throws Exception {
        MomoAct momo = Robolectric.buildActivity(MomoAct.class).setup().get();
        ((RadioGroup) momo.findViewById(R.id.home_radiogroup)).check(R.id.menu_me_id);
        idle();
        return momo;
    }

    @Test
    public void m11MeTabShowsTheProfileUploadsPicturesAndOpensItsMenu() throws Exception {
        final ApiServer.User u = newUser(1);
        u.lollipop = 30;
        u.topic_num = 2;
        signIn(u);
        final MomoAct momo = openMeTab();
        // The user id label is filled in only after the profile request has answered, so waiting
        // for it avoids asserting on placeholder text.
        runUntil(() -> ("ID:" + u.id).equals(text(momo, R.id.tv_user_id)));
        // The expected string comes from three labels joined by spaces: name "测试", tv_status_value
        // "30\n余额" from lollipop 30, and tv_status_pic "2\n照片" from topic_num 2.
        assertEquals("测试 30\n余额 2\n照片", text(momo, R.id.tv_user_name) + " "
                + text(momo, R.id.tv_status_value) + " " + text(momo, R.id.tv_status_pic));
        pickFromGallery(momo, momo.findViewById(R.id.iv_user_avatar));
        runUntil(() -> u.portrait != null);
        pickFromGallery(momo, momo.findViewById(R.id.iv_user_bg));
        runUntil(() -> u.background != null);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Both uploads carry the user id followed by "u" in their key, and the one-second wait
        // inside pickFromGallery keeps the two keys apart.
        assertTrue(u.portrait.contains(u.id + "u") && u.background.contains(u.id + "u") && !u.portrait.equals(u.background));
        int[] entries = {R.id.tv_status_pic, R.id.tv_status_view, R.id.tv_status_check, R.id.tv_status_set,
                R.id.tv_status_auth, R.id.tv_status_safe, R.id.tv_status_recent, R.id.tv_status_gift};
        Class<?>[] screens = {PageActivity.class, PageActivity.class, PayActivity.class, SetInfoActivity.class,
                InfoTaskActivity.class, InfoSafeActivity.class, RecentActivity.class, WithdrawActivity.class};
        // Drops the gallery intents queued by the uploads, so each getNextStartedActivity below
        // returns the screen that the entry just opened.
        shadowOf(momo).clearNextStartedActivities();
        for (int i = 0; i < entries.length; i++) {
            // The entries and screens arrays are matched by index; both the photo and the view
            // entries open PageActivity.
            momo.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(momo).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void m12SwitchesFeedbackAndTextPages() throws Exception {
        signIn(1);
        SetInfoActivity set = Robolectric.buildActivity(SetInfoActivity.class).setup().get();
        click(set, R.id.ll_set_notice);
        click(set, R.id.ll_set_sound);
        set = Robolectric.buildActivity(SetInfoActivity.class).setup().get();
        // A second activity is built so that it reads the switches afresh. After one tap each,
        // both show unselected, so their state outlives the first activity.
        assertFalse(find(set, R.id.iv_set_notice).isSelected());
        assertFalse(find(set, R.id.iv_set_sound).isSelected());
        click(set, R.id.ll_set_feedback);
        assertEquals("吐槽", title(set));
        type(set, R.id.et_feedback, "很好用");
        click(set, R.id.tv_feedback_submit);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("设置", title(set));
        int[] entries = {R.id.ll_set_duty, R.id.ll_set_server, R.id.ll_set_active, R.id.ll_set_rule, R.id.ll_set_about};
        String[] titles = {"免责声明", "在线客服", "活动相关", "使用规范", "关于我们"};
        for (int i = 0; i < entries.length; i++) {
            click(set, entries[i]);
            assertEquals(titles[i], title(set));
            // Back from each text page must return to the settings page so that the next entry can
            // be clicked.
            set.onBackPressed();
            idle();
        }
        assertEquals("设置", title(set));
        // clearing the cache, the user leaves before it ends
        ActivityController<SetInfoActivity> clearing = Robolectric.buildActivity(SetInfoActivity.class).setup();
        click(clearing.get(), R.id.ll_set_clear);
        clearing.pause().stop().destroy();
        // The tap starts the clearing, the page is destroyed at once, and the run then gives that
        // work time to finish after the destroy.
        Host.run(14000);
    }

    @Test
    public void m12EditProfileIsSaved() throws Exception {
        ApiServer.User u = signIn(1);
        SetInfoActivity set = Robolectric.buildActivity(SetInfoActivity.class).setup().get();
        click(set, R.id.ll_set_info);
        assertEquals("编辑资料", title(set));
        click(set, R.id.ll_data_name);
        answerEdit("新名字");
        click(set, R.id.ll_data_sign);
        answerEdit("喜欢爬山");
        click(set, R.id.ll_data_work);
        pick(16);
        click(set, R.id.ll_data_salary);
        pick(2);
        click(set, R.id.ll_data_height);
        pick(35);
        click(set, R.id.ll_data_city);
        pick(31, 0);
        assertEquals("台湾", text(set, R.id.tv_data_city));
        click(set, R.id.ll_data_city);
        pick(10, 0);
        pickFromGallery(set, find(set, R.id.ll_data_photo));
        click(set, R.id.tv_title_save);
        // Saving is asynchronous; the page goes back to settings only after the server has
        // answered.
        Host.until(() -> "设置".equals(title(set)));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新名字 喜欢爬山 工程师 5000～10000 175 浙江-杭州",
                u.name + " " + u.interest + " " + u.work + " " + u.salary + " " + u.height + " " + u.city);
        // The portrait URL is built from the download.base.url system property, the user id and
        // "u".
        assertTrue(u.portrait.startsWith(System.getProperty("download.base.url") + u.id + "u"));
        click(set, R.id.ll_set_info);
        assertEquals("175cm", ((TextView) find(set, R.id.tv_data_height)).getText().toString());
        // a save that the server refuses ends its loading
        click(set, R.id.ll_data_name);
        answerEdit("别的名字");
        // Changing the token on the server side makes it reject the next save, as it would for an
        // expired login.
        u.token = "expired";
        click(set, R.id.tv_title_save);
        Host.until(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog that the save opened must be closed again once the refusal arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // a city outside the address list
        u.city = "海外-伦敦";
        // The city is changed on the server and picked up by signing in again; the page shows the
        // value unchanged even though the picker list has no such entry.
        signIn(u);
        SetInfoActivity again = Robolectric.buildActivity(SetInfoActivity.class).setup().get();
        click(again, R.id.ll_set_info);
        assertEquals("海外-伦敦", text(again, R.id.tv_data_city));
    }

    @Test
    public void m12LogoutAsksForAPhoneFirst() throws Exception {
        signIn(1);
        SetInfoActivity set = Robolectric.buildActivity(SetInfoActivity.class).setup().get();
        click(set, R.id.tv_set_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(top(set) instanceof BindFragment);
        // with a bound phone, logout returns to the login screen
        ApiServer.User u = newUser(1);
        u.phone = "13900000102";
        signIn(u);
        MomoAct momo = openMeTab();
        // Waits for the user info so the settings entry acts on a loaded profile.
        runUntil(() -> UserModel.getInstance().isInfoReady());
        momo.findViewById(R.id.tv_status_set).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(momo).getNextStartedActivityForResult();
        // Robolectric does not link activities, so the settings page is built from the intent the
        // Me tab started.
        set = Robolectric.buildActivity(SetInfoActivity.class, settings.intent).setup().get();
        click(set, R.id.tv_set_logout);
        assertTrue(set.isFinishing());
        // Its result is then handed back by hand, and the Me tab finishing and opening
        // LoginActivity is what logout looks like from there.
        shadowOf(momo).receiveResult(settings.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        runUntil(momo::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(momo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void m13AccountSecurity() throws Exception {
        final ApiServer.User u = signIn(1);
        ActivityController<InfoSafeActivity> controller = Robolectric.buildActivity(InfoSafeActivity.class).setup();
        final InfoSafeActivity safe = controller.get();
        // The first child of the phone row being selected shows that the page has loaded the
        // current visibility settings.
        runUntil(() -> ((ViewGroup) find(safe, R.id.ll_secrect_phone)).getChildAt(0).isSelected());
        // hide the phone number and the WeChat id; leaving the page saves both
        click(safe, R.id.ll_secrect_phone);
        click(safe, R.id.ll_secrect_weixin);
        controller.pause();
        // The two taps hide both items, and the single pause sends them, setting both statuses to
        // 0 on the server.
        Host.until(() -> u.phone_status == 0 && u.wechat_status == 0);
        controller.resume();
        // a change saved while the app goes to the background is not sent again at the next pause
        click(safe, R.id.ll_secrect_phone);
        network(1000);
        // With one second of delay, the save started by this pause is still pending while the page
        // stops and saves its state.
        controller.pause().stop().saveInstanceState(new Bundle());
        Host.until(() -> u.phone_status == 1);
        Host.run(1000);
        network(0);
        controller.start().resume();
        // Takes the count after the delayed save has landed. A further pause with nothing changed
        // must leave that count the same.
        int posts = Host.logged("POST user/show/status");
        controller.pause();
        Host.run(1000);
        controller.resume();
        assertEquals(posts, Host.logged("POST user/show/status"));
        // set the WeChat id
        click(safe, R.id.ll_set_weixin);
        answerEdit("wx_test");
        Host.until(() -> "wx_test".equals(u.wechat));
        // a password needs a phone: bind one with an SMS code first
        click(safe, R.id.ll_secrect_password);
        assertTrue(top(safe) instanceof BindFragment);
        type(safe, R.id.et_phone, "13900000101");
        // a second tap before the answer asks for no second code
        final int from = Host.server().log.size();
        // The first tap is not followed by idle(), so the second tap lands before the first
        // request has answered; only one code may be sent.
        find(safe, R.id.tv_code).performClick();
        click(safe, R.id.tv_code);
        runUntil(() -> Host.smsCode("13900000101", from) != null && text(safe, R.id.tv_code).startsWith("（等待"));
        // The extra half second lets any second request that was under way reach the log before
        // counting.
        Host.run(500);
        assertEquals(1, smsSent(from));
        type(safe, R.id.et_code, Host.smsCode("13900000101", from));
        click(safe, R.id.tv_bind_btn);
        Host.until(() -> "13900000101".equals(u.phone) && !(top(safe) instanceof BindFragment));
        assertEquals("手机号绑定成功", ShadowToast.getTextOfLatestToast());
        // then set the password with a new code and log in with it
        click(safe, R.id.ll_secrect_password);
        assertTrue(top(safe) instanceof PasswordFragment);
        enterCode(safe, "13900000101");
        type(safe, R.id.et_password, "newpass9");
        type(safe, R.id.et_repeat, "newpass9");
        click(safe, R.id.tv_change_btn);
        Host.until(() -> "密码设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("newpass9", u.password);
        // The new password works with the bound phone number as the login account.
        assertTrue(login("13900000101", "newpass9").isRequestOk());
        // answers that come after the user left the pages
        signIn(u);
        // The one-second delay makes each answer below arrive after its page is left, and finally
        // after the activity is destroyed.
        network(1000);
        ActivityController<InfoSafeActivity> left = Robolectric.buildActivity(InfoSafeActivity.class).setup();
        click(left.get(), R.id.ll_secrect_password);
        enterCode(left.get(), "13900000101");
        type(left.get(), R.id.et_password, "newpass8");
        type(left.get(), R.id.et_repeat, "newpass8");
        click(left.get(), R.id.tv_change_btn);
        left.get().onBackPressed();
        click(left.get(), R.id.ll_set_phone);
        type(left.get(), R.id.et_phone, "13900000109");
        final int asked = Host.server().log.size();
        click(left.get(), R.id.tv_code);
        left.get().onBackPressed();
        click(left.get(), R.id.ll_set_weixin);
        answerEdit("wx_left");
        left.pause().stop().destroy();
        // All three requests must still reach the server: the password change, the code for the
        // new phone and the WeChat id.
        Host.until(() -> "wx_left".equals(u.wechat) && Host.smsCode("13900000109", asked) != null && "newpass8".equals(u.password));
        Host.run(1000);
        // The stored "InfoPwd" being updated shows that the password change's success handling
        // still ran after the destroy.
        assertEquals("newpass8", AbSharedUtil.getString(RuntimeEnvironment.getApplication(), "InfoPwd"));
    }

    @Test
    public void m13PasswordPageAsksACodeForTheBoundPhone() throws Exception {
        ApiServer.User u = newUser(1);
        u.phone = "13900000103";
        signIn(u);
        final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A plain FragmentActivity has no R.id.ll_user_main container, so top() returns null here
        // and find falls back to activity.findViewById. commitNow makes the fragment's views exist
        // before the taps.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PwdFragment()).commitNow();
        final int from = Host.server().log.size();
        host.findViewById(R.id.tv_code).performClick();
        // With a bound phone, the page asks for a code without a number being typed; the double
        // tap must still send only one.
        click(host, R.id.tv_code);
        runUntil(() -> Host.smsCode("13900000103", from) != null && text(host, R.id.tv_code).startsWith("（等待"));
        Host.run(500);
        assertEquals(1, smsSent(from));
    }

    @Test
    public void m14VerificationTasks() throws Exception {
        final ApiServer.User u = newUser(1);
        completeProfile(u);
        u.age = "30";
        signIn(u);
        final InfoTaskActivity task = openTasks();
        // completeProfile has filled everything, so the profile task already shows as done.
        assertEquals(R.drawable.ic_btn_done, image(task, R.id.iv_btn_data));
        // real-name info with a photo; the age comes from the profile
        click(task, R.id.iv_btn_info);
        assertEquals("认证信息", title(task));
        click(task, R.id.ll_info_name);
        answerEdit("张三");
        assertEquals("30", text(task, R.id.tv_info_age));
        // a picked age is the one shown when the page opens again
        click(task, R.id.ll_info_age);
        // The age wheel at index 5 gives 25, replacing the 30 from the profile.
        pick(5);
        task.onBackPressed();
        idle();
        click(task, R.id.iv_btn_info);
        assertEquals("25", text(task, R.id.tv_info_age));
        pickFromGallery(task, find(task, R.id.iv_info_photo));
        // with the network down the save ends with a message
        network(-1);
        click(task, R.id.tv_title_save);
        // The failed save must close its loading dialog, and network(0) restores the connection
        // for the retry.
        runUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        network(0);
        assertEquals("认证提交失败", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1000); // upload keys are made of the user id and the second
        click(task, R.id.tv_title_save);
        // A successful submit sets auth_status to 0 on the server and changes the info task's
        // icon.
        runUntil(() -> u.auth_status == 0 && image(task, R.id.iv_btn_info) != R.drawable.ic_btn_go);
        assertEquals("认证任务", title(task));
        assertEquals(R.drawable.ic_btn_comfirm, image(task, R.id.iv_btn_info));
        // pending: the photos wait for the review
        signIn(u);
        InfoTaskActivity pending = openTasks();
        assertEquals(R.drawable.ic_btn_comfirm, image(pending, R.id.iv_btn_info));
        click(pending, R.id.iv_btn_photo);
        assertEquals("认证资料审核中", ShadowToast.getTextOfLatestToast());
        // verified: three photos
        u.auth_status = 1;
        signIn(u);
        final InfoTaskActivity verified = openTasks();
        assertEquals(R.drawable.ic_btn_upset, image(verified, R.id.iv_btn_info));
        click(verified, R.id.iv_btn_photo);
        assertEquals("照片上传", title(verified));
        for (int id : new int[]{R.id.iv_photo_0, R.id.iv_photo_1, R.id.iv_photo_2}) {
            // Each wait needs a fresh toast; without the reset, the previous "上传成功" would end the
            // next wait at once.
            ShadowToast.reset();
            pickFromGallery(verified, find(verified, id));
            runUntil(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        }
        click(verified, R.id.tv_title_save);
        runUntil(() -> image(verified, R.id.iv_btn_photo) != R.drawable.ic_btn_go);
        assertEquals("认证任务", title(verified));
        assertEquals(R.drawable.ic_btn_up, image(verified, R.id.iv_btn_photo));
        // A task list opened afresh shows the photo task in its submitted state, ic_btn_ps, rather
        // than ic_btn_up.
        assertEquals(R.drawable.ic_btn_ps, image(openTasks(), R.id.iv_btn_photo));
    }

    @Test
    public void taskListWaitsForTheProfileAndTheInfo() throws Exception {
        ApiServer.User u = signIn(1);
        InfoTaskActivity task = openTasks();
        click(task, R.id.iv_btn_info);
        // Without a complete profile, the info task is refused with a toast.
        assertEquals("请先完善个人资料", ShadowToast.getTextOfLatestToast());
        click(task, R.id.iv_btn_data);
        assertEquals("编辑资料", title(task));
        completeProfile(u);
        signIn(u);
        task = openTasks();
        click(task, R.id.iv_btn_photo);
        // With the profile complete but no real-name info, the photo task is refused next.
        assertEquals("请先完成信息认证", ShadowToast.getTextOfLatestToast());
    }
}
