/*
 * Runs the app's main tabbed screen: four fragments declared in the layout are switched by hiding
 * and showing them, and tab buttons and analytics page tracking follow each switch. Launch and new
 * intents are routed by their extras into delayed messages on mHandler, which open a story, a news
 * item or a tab. mHandler also runs a start-up chain: onStart sends 2 (float-window permission
 * dialog) or 0. Message 0 opens the topic guide or schedules the status check (10), and the
 * guide's result sends 1 or switches to tab 2. Two popup menus share a three-part shadow overlay,
 * and back-key handling sends the app home or exits on a quick second press.
 */
package com.velrorix.ui.activity.other;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.im.IMService;
import com.im.activitys.FragmentWdAct;
import com.im.basemng.FriendGroupManager;
import com.im.basemng.LoginManager;
import com.im.plugins.LocalPushHelper;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.velrorix.DB.sp.SystemConfigSp;
import com.velrorix.R;
import com.velrorix.cartoon.TopicGuideActivity;
import com.velrorix.cartoon.UserInfoModel;
import com.velrorix.config.SharedPreferenceValues;
import com.velrorix.desktop.DesktopService;
import com.velrorix.desktop.FloatWindowPermissionUtils;
import com.velrorix.imservice.event.ChannelSelectEvent;
import com.velrorix.imservice.event.LoginEvent;
import com.velrorix.imservice.event.SquareCommentEvent;
import com.velrorix.imservice.manager.http.ChannelSelectDataManager;
import com.velrorix.imservice.manager.http.DataManager;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.imservice.manager.http.RemarkNameManager;
import com.velrorix.qr.zxing.activity.CaptureActivity;
import com.velrorix.rn.RnInstanceModel;
import com.velrorix.ui.activity.base.TTBaseNewFragmentActivity;
import com.velrorix.ui.customview.AuthPlayEnterGuideView;
import com.velrorix.ui.dialogs.UpdateDialog;
import com.velrorix.ui.fragment.base.XYBaseFragment;
import com.velrorix.ui.fragment.chat.NewsFragment;
import com.velrorix.ui.fragment.square.RootContainerFragment;
import com.velrorix.ui.widget.TabButton;
import com.velrorix.utils.CheckMaintainUtils;
import com.velrorix.utils.FirstPostUtils;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.Logger;
import com.velrorix.utils.NetWorkUtils;
import com.velrorix.utils.ScreenUtil;
import com.velrorix.utils.SharedPreferenceUtils;
import com.velrorix.utils.SplashUtils;
import com.velrorix.utils.UMUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import quasator.android.sers.sers.MyApplication;

public class MainActivity extends TTBaseNewFragmentActivity implements View.OnClickListener, AuthPlayEnterGuideView.AuthEnterCallBack {

    /**
     * Created once on the first qualifying back press and reused; onStop cancels it so it does not
     * linger after the screen leaves.
     */
    private Toast mBackToast;

    /**
     * Keeps only a weak reference to the activity, so a message still queued after the activity is
     * gone does not keep it reachable; handleMessage does nothing once the reference is cleared.
     */
    static class MyHandler extends Handler {

        WeakReference<MainActivity> mActivity;

        MyHandler(MainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 2: {
                        try {
                            int unread = (int) DataManager.getInstance().haveUnreadSquareNotice();
                        } catch (Exception e) {
                        }
                        break;

                    }
                }
            }
        }
    }

    private MyHandler unreadNotifyHandler = new MyHandler(MainActivity.this);
    private Logger logger = Logger.getLogger(MainActivity.class);
    MyReceiver receiver = new MyReceiver();


    // UI
    private TabButton[] mTabButtons;
    private XYBaseFragment[] mFragments;

    private String mLoginId;
    /**
     * Registered in onCreate for connectivity changes and the "broadcase_refresh_home" action, and
     * unregistered in onDestroy. The two action checks are independent ifs, so each action
     * triggers only its own branch.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // getAction() is used without a null check; the filter only admits the two actions
            // registered in onCreate, so a delivered intent carries one of them.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetWorkUtils.getNetWorkType(MainActivity.this);
            }
            if (action.equals("broadcase_refresh_home")) {
                UserInfoModel.getInstance().reqHomeInfo(true);
            }
        }
    }


    // version control
    private boolean mustFlag = false;
    private int serverVersionCode;
    private String downUrl;
    private String VersionTag = "VersionTag";

    private PopupWindow mPopupLeft;
    private PopupWindow mPopupRight;

    /**
     * Index of the tab whose fragment is currently shown; it starts at 0 to match initFragment,
     * which hides fragments 1 to 3.
     */
    private int mLastIndex = 0;
    /**
     * Time of the last back press that showed the exit toast; 0 means the next press shows the
     * toast again. onStop resets it.
     */
    private long mBackTime = 0;

    private CheckMaintainUtils checker = new CheckMaintainUtils();
    private boolean mGuideTopicShow = false;

    /**
     * Runs on every start, so remark names and the grouped friend list are refreshed each time the
     * screen comes back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        RemarkNameManager.getInstance().getUsersNameFromNet();
        FriendGroupManager.getInstance().getFriendListWithGroupOK(null);

        int desktopPermission = SharedPreferenceUtils.getIntData(getApplicationContext(), "DESKTOP_SHOW_PERMISSION", 0);
        // DESKTOP_SHOW_PERMISSION is 0 until showPermissionDialog stores 1, so only the first
        // start asks for the float-window permission (message 2 after 1000 ms). Later starts go
        // straight to message 0 after 500 ms.
        if (desktopPermission == 0) {
            mHandler.sendEmptyMessageDelayed(2, 1000);

        } else {
            mHandler.sendEmptyMessageDelayed(0, 500);
        }

        // Starts the IM service only when the login manager reports it is not already running.
        if (!LoginManager.getInstance().checkIMStatus()) {
            startService(new Intent(this, IMService.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The config store and the login manager are initialised before anything reads them;
        // mLoginId below depends on initLoginManager having run.
        SystemConfigSp.instance().init(this);

        LoginManager.getInstance().initLoginManager(this);
        mLoginId = LoginManager.getInstance().getLoginUid(this);
        if (SharedPreferenceUtils.getBooleanDate(this, SharedPreferenceValues.FIRST_LOGIN, true)) {
            FirstPostUtils.sendHttpRequest(this, mLoginId, 1);
        }

        // requestWindowFeature must come before setContentView, or the platform rejects the
        // feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tt_activity_main);
        EventBus.getDefault().register(this);

        frameLayout_top = (FrameLayout) findViewById(R.id.frame_layout_top_main);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // 网络
        filter.addAction("broadcase_refresh_home");
        registerReceiver(receiver, filter);

        // Both arrays must exist before setFragmentIndicator(0), which indexes mTabButtons and
        // mFragments.
        initTab();
        initFragment();
        setFragmentIndicator(0);

        // The key defaults to true, so this branch runs only after FIRST_GUIDE_MAIN has been
        // stored as false.
        boolean isFirstIn = SharedPreferenceUtils.getBooleanDate(this, "FIRST_GUIDE_MAIN", true);
        if (!isFirstIn) {
            updateApp();
            SharedPreferenceUtils.saveBooleanDate(this, "FIRST_GUIDE_MAIN", false);
        }

        // 扫码功能初始化
        SplashUtils.getScanAvailablity(this, "" + mLoginId);

        // initRightMenu also looks up the shadow views that showShadow and hideShadow use, so both
        // menus are built here before any caller can show them.
        initLeftMenu();
        initRightMenu();

        // Launch extras are checked in priority order and only the first one present is handled. A
        // story id opens after 1000 ms, a push type switches tab at once, a notification type
        // jumps after 2000 ms, and notification JSON is shown after 500 ms. The delays let the
        // fragments finish starting first.
        if (getIntent().hasExtra("FLAG_GROUP_DRAMAID")) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_OPEN_STORY,
                    getIntent().getStringExtra("FLAG_GROUP_DRAMAID")), 1000);
        } else if (getIntent().hasExtra("FLAG_PUSH_TYPE")) {
            int type = getIntent().getIntExtra("FLAG_PUSH_TYPE", 0);
            setFragmentIndicator(type);
        } else if (getIntent().hasExtra("FLAG_NOTI_TYPE")) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_NOTIFICATION_JUMP,
                    getIntent().getIntExtra("FLAG_NOTI_TYPE", 0), 0), 2000);
        } else if (getIntent().hasExtra("FLAG_NOTI_SHOW")) {
            String msg = getIntent().getStringExtra("FLAG_NOTI_SHOW");
            // An empty string or malformed JSON is dropped without a message; the JSONException is
            // swallowed.
            if (!TextUtils.isEmpty(msg)) {
                try {
                    JSONObject js = new JSONObject(msg);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_NOTIFICATION_SHOW, js), 500);
                } catch (JSONException ignored) {
                }
            }
        }
        //本地推送打点
        int index = getIntent().getIntExtra("FLAG_PUSH_INDEX", -1);
        new LocalPushHelper().setEvent(this, "recall_", index);

        UserInfoModel.getInstance().reqHomeInfo(false);
    }

    private void updateApp() {
    }

    /**
     * Reads an update response: only result "1" is acted on, the package fields come from
     * "pkginfo", and a missing mustflag counts as "0" (not forced).
     */
    private void parsUpdateData(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.getString("result").equals("1")) {
                JSONObject pkg = jsonObject.optJSONObject("pkginfo");
                String versionCode = pkg.optString("versioncode");
                String versionnumber = pkg.optString("versionnumber");
                String desc = pkg.optString("desc");
                String downurl = pkg.optString("downurl");
                mustFlag = TextUtils.equals(pkg.optString("mustflag", "0"), "1");
                if (toCompare(versionCode)) {
                    UpdateDialog dialog = new UpdateDialog(this);
                    dialog.showDialog(versionnumber, desc, mustFlag, downurl);
                    dialog.onDismiss(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // A forced update closes the screen when its dialog is dismissed.
                            // Otherwise the dismissed versionCode is stored under VersionTag, the
                            // same key toCompare reads back as the ignored version.
                            if (mustFlag) {
                                Toast.makeText(MainActivity.this, "新版已上线，请下载安装！", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                SharedPreferenceUtils.saveStringData(MainActivity.this, VersionTag, versionCode);
                            }
                        }
                    });
                }
            }
        } catch (JSONException e) {
            logger.e(e.toString());
        }
    }

    /**
     * Empty input returns false before parsing. The parsed server code is kept in
     * serverVersionCode, and a code of 0 on either side returns false.
     */
    private boolean toCompare(String versionCode) {
        if (TextUtils.isEmpty(versionCode))
            return false;

        int serverCode = Integer.parseInt(versionCode);
        this.serverVersionCode = serverCode;
        int clientCode = getClientVersionCode();
        if (serverCode == 0 || clientCode == 0)
            return false;
        if (serverCode > clientCode) {
            String ignoreVersion = SharedPreferenceUtils.getStringData(this, VersionTag, "");
            if (!TextUtils.equals(ignoreVersion, versionCode)) {
            }
        }
        return false;
    }

    /**
     * Returns 0 when the package lookup fails; toCompare treats 0 as no usable version.
     */
    private int getClientVersionCode() {
        PackageManager pm = getPackageManager();
        int versionCode = 0;
        try {
            // 获得包的信息
            PackageInfo pinfo = pm.getPackageInfo(getPackageName(), 0);
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            logger.e(e.toString());
        }
        return versionCode;
    }

    @Override
    public void cancel() {
        updateApp();
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Tab 0 is not given an initial selected state here; setFragmentIndicator(0) in onCreate
     * selects it.
     */
    private void initTab() {
        mTabButtons = new TabButton[COUNT_TAB];
        mTabButtons[0] = (TabButton) findViewById(R.id.tb_chat);
        mTabButtons[1] = (TabButton) findViewById(R.id.tb_story);
        mTabButtons[2] = (TabButton) findViewById(R.id.tb_hot);
        mTabButtons[3] = (TabButton) findViewById(R.id.tb_my);

        mTabButtons[0].setTitle("消息");
        mTabButtons[0].setIndex(0);
        mTabButtons[0].setSelectedImage(getResources().getDrawable(R.drawable.buttom_navi_suggest_icon_selected));
        mTabButtons[0].setUnselectedImage(getResources().getDrawable(R.drawable.buttom_navi_suggest_icon));

        mTabButtons[1].setTitle("分类");
        mTabButtons[1].setIndex(1);
        mTabButtons[1].setSelectedImage(getResources().getDrawable(R.drawable.buttom_navi_square_icon_selected));
        mTabButtons[1].setUnselectedImage(getResources().getDrawable(R.drawable.buttom_navi_square_icon));
        mTabButtons[1].setSelectedButton(false);

        mTabButtons[2].setTitle("好友");
        mTabButtons[2].setIndex(2);
        mTabButtons[2].setSelectedImage(getResources().getDrawable(R.drawable.buttom_navi_chat_icon_selected));
        mTabButtons[2].setUnselectedImage(getResources().getDrawable(R.drawable.buttom_navi_chat_icon));
        mTabButtons[2].setSelectedButton(false);

        mTabButtons[3].setTitle("我的");
        mTabButtons[3].setIndex(3);
        mTabButtons[3].setSelectedImage(getResources().getDrawable(R.drawable.buttom_navi_mine_icon_selected));
        mTabButtons[3].setUnselectedImage(getResources().getDrawable(R.drawable.buttom_navi_mine_icon));
        mTabButtons[3].setSelectedButton(false);


    }

    /**
     * The fragments are static ones from tt_activity_main, looked up by id. Hiding 1 to 3 leaves
     * only fragment 0 visible, matching mLastIndex = 0. Each entry is cast to XYBaseFragment, so
     * every layout fragment must extend it.
     */
    private void initFragment() {
        mFragments = new XYBaseFragment[COUNT_FRAGMENT];
        mFragments[0] = (XYBaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
        mFragments[1] = (XYBaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_story);
        mFragments[2] = (XYBaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_hot);
        mFragments[3] = (XYBaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_my);

        getSupportFragmentManager().beginTransaction().hide(mFragments[1]).hide(mFragments[2]).hide(mFragments[3]).commit();

    }

    //设置某个下表选中状态
    public void setFragmentIndicator(int which) {
        // which must be 0 to 3, since mFragments holds four entries; FLAG_PUSH_TYPE values are
        // passed in unchecked. For example, switching from 0 to 1 ends the analytics page of
        // fragment 0, starts page 1, hides 0, shows 1 and sets mLastIndex to 1.
        solveUMMark(which);
        // When the same tab is chosen again, onPageEnd is skipped but onPageStart still runs for
        // it.
        if (mLastIndex != which) {
            MobclickAgent.onPageEnd(mFragments[mLastIndex].getUmengMark());
        }
        MobclickAgent.onPageStart(mFragments[which].getUmengMark());

        // commitAllowingStateLoss lets this run from handler messages and onActivityResult, which
        // can arrive after the activity state has been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .hide(mFragments[mLastIndex])
                .show(mFragments[which])
                .commitAllowingStateLoss();

        mTabButtons[mLastIndex].setSelectedButton(false);
        mTabButtons[which].setSelectedButton(true);
        mLastIndex = which;

        // Selecting tab 0 or 1 while FIRST_GUIDE_TOPIC is still unset sends message 1, which shows
        // the login dialog and schedules the status check.
        if (which < 2) {
            if (!SharedPreferenceUtils.getBooleanDate(this, "FIRST_GUIDE_TOPIC", false)) {
                mHandler.sendEmptyMessage(MSG_FIRST_CHECK_DIALOG);
            }
        }
    }


    /**
     * Records a click event per position and, for every position except 2, stops and hides the
     * square guide if it was ever shown. Position 2 keeps the guide, since the guide's click acts
     * on the fragment at index 2.
     */
    private void solveUMMark(int position) {
        switch (position) {
            case 0:
                UMUtils.markClickEvent(this, "0_select");
                if (mLlGuide != null) {
                    mGuideDrawable.stop();
                    mLlGuide.setVisibility(View.GONE);
                }
                break;
            case 1:
                UMUtils.markClickEvent(this, "0_film");
                if (mLlGuide != null) {
                    mGuideDrawable.stop();
                    mLlGuide.setVisibility(View.GONE);
                }
                break;
            case 2:
                UMUtils.markClickEvent(this, "0_square");
                break;
            case 3:
                UMUtils.markClickEvent(this, "0_chat");
                if (mLlGuide != null) {
                    mGuideDrawable.stop();
                    mLlGuide.setVisibility(View.GONE);
                }
                break;
            case 4:
                UMUtils.markClickEvent(this, "0_my");
                if (mLlGuide != null) {
                    mGuideDrawable.stop();
                    mLlGuide.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the unread count as a badge on the first tab only.
     */
    public void setUnreadMessageCnt(int unreadCnt) {
        mTabButtons[0].setUnreadNotify(unreadCnt);
    }

    public void chatDoubleListener() {

    }

    /**
     * setIntent makes getIntent() return the new intent for the routing below. The null check
     * skips routing if onCreate has not built the fragments.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("MainActivity", "on new intent is called");
        super.onNewIntent(intent);
        setIntent(intent);
        if (mFragments == null) {
            return;
        }
        int index = getIntent().getIntExtra("FLAG_PUSH_INDEX", -1);
        new LocalPushHelper().setEvent(this, "recall_", index);
        // Same routing order as onCreate, but with 600 ms delays because the fragments already
        // exist. The final else, absent in onCreate, falls back to tab 0.
        if (getIntent().hasExtra("FLAG_GROUP_DRAMAID")) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_OPEN_STORY,
                    getIntent().getStringExtra("FLAG_GROUP_DRAMAID")), 600);
        } else if (getIntent().hasExtra("FLAG_PUSH_TYPE")) {
            int type = getIntent().getIntExtra("FLAG_PUSH_TYPE", 0);
            setFragmentIndicator(type);
        } else if (getIntent().hasExtra("FLAG_NOTI_TYPE")) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_NOTIFICATION_JUMP,
                    getIntent().getIntExtra("FLAG_NOTI_TYPE", 0), 0), 600);
        } else if (getIntent().hasExtra("FLAG_NOTI_SHOW")) {
            String msg = getIntent().getStringExtra("FLAG_NOTI_SHOW");
            if (!TextUtils.isEmpty(msg)) {
                try {
                    JSONObject js = new JSONObject(msg);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_NOTIFICATION_SHOW, js), 500);
                } catch (JSONException ignored) {
                }
            }
        } else {
            setFragmentIndicator(0);
        }
    }

    /**
     * login_not_auto is passed so the login screen receives this flag when opened from here.
     */
    private void jumpToLoginPage() {
        Intent intent = new Intent(this, LoginMobileActivity.class);
        intent.putExtra("login_not_auto", true);
        startActivity(intent);
    }

    /**
     * Sizes mFragments; setFragmentIndicator's index must stay below it.
     */
    private final static int COUNT_FRAGMENT = 4;
    private final static int COUNT_TAB = 5;
    /**
     * These codes are the what values handled by mHandler; 0, 2 and 10 are used there as literals.
     */
    private static final int MSG_NOTIFICATION_JUMP = 3;
    private static final int MSG_NOTIFICATION_SHOW = 11;
    private static final int MSG_FIRST_CHECK_DIALOG = 1;
    private static final int MSG_OPEN_STORY = 12;
    private static final int MSG_BD_CONTINUE = 13;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each create entry logs its click event, closes the right popup and then opens its
            // screen.
            case R.id.ll_create_story: {
                UMUtils.markClickEvent(this, "2_film_1");
                mPopupRight.dismiss();
                IMUIHelper.openCreateStoryActivity_New(this);
            }
            break;
            case R.id.ll_create_book: {
                UMUtils.markClickEvent(this, "2_readme_1");
                mPopupRight.dismiss();
                IMUIHelper.openCreateZiXiActivity(this);
            }
            break;
            case R.id.ll_create_wd: {
                UMUtils.markClickEvent(this, "2_wd_1");
                mPopupRight.dismiss();
                startActivity(new Intent(this, FragmentWdAct.class));
                break;
            }
            case R.id.ll_create_topic: {
                UMUtils.markClickEvent(this, "2_topic_1");
                mPopupRight.dismiss();
                IMUIHelper.openTopicActivity(this);
            }
            break;
            case R.id.ll_create_family: {
                UMUtils.markClickEvent(this, "2_family_1");
                mPopupRight.dismiss();
                IMUIHelper.openCreateFamilyActivity(this);
            }
            break;
            case R.id.ll_top_search: {
                mPopupLeft.dismiss();
                Intent intent = new Intent(this, StoryListSearchActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.ll_top_scan: {
                mPopupLeft.dismiss();
                CaptureActivity.openSelf(this);
            }
            break;
            // Switches the mode to the negation of setCurrentMode(). The icon and label are then
            // set from the value setCurrentMode() returns after the switch, the same rule
            // showLeftMenu uses when the menu opens.
            case R.id.ll_top_screen: {
                ImageView iv = (ImageView) v.findViewById(R.id.iv_top_mode);
                TextView tv = (TextView) v.findViewById(R.id.tv_top_mode);
                mScreenHelper.openScreenMode(this, !mScreenHelper.setCurrentMode());
                if (mScreenHelper.setCurrentMode()) {
                    iv.setImageResource(R.drawable.ic_top_n);
                    tv.setText("正常模式");
                } else {
                    iv.setImageResource(R.drawable.ic_top_p);
                    tv.setText("夜间护眼");
                }
                mPopupLeft.dismiss();
            }
            break;
            // Hides the guide and forwards the tap to fragment 2 only while it is visible; that
            // fragment must be a RootContainerFragment for the cast. SQUARE_GUIDE is stored as 1
            // either way.
            case R.id.iv_square_click: {
                if (mLlGuide != null) {
                    mGuideDrawable.stop();
                    mLlGuide.setVisibility(View.GONE);
                }
                if (!mFragments[2].isHidden()) {
                    ((RootContainerFragment) mFragments[2]).makeRightClick();
                }
                SystemConfigSp.instance().setIntConfig(SystemConfigSp.SysCfgDimension.SQUARE_GUIDE, 1);
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the channel selector is unfolded, back only posts an event to fold it. Otherwise
        // the home screen is launched, so this activity stays in the background instead of
        // finishing.
        if (ChannelSelectDataManager.getInstance().isUnfold()) {
            //收起弹出的Popwindow
            ChannelSelectEvent channelSelectEvent = new ChannelSelectEvent();
            channelSelectEvent.eventType = ChannelSelectEvent.Event.TYPE_HIDE_MORE;
            EventBus.getDefault().post(channelSelectEvent);
        } else {
            //回桌面
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mBackTime = 0;
        if (mBackToast != null) {
            mBackToast.cancel();
        }
    }

    /**
     * EventBus and the receiver are unregistered and pending mHandler messages removed before the
     * field is cleared. unregisterReceiver sits in a try because the platform throws if the
     * receiver is not registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        RnInstanceModel.getRnInstanceManager(getApplication()).stopReact();
        /**退出广播*/
        try {
            unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Called by EventBus on the main thread. Both logout and being kicked by another login close
     * this screen.
     */
    public void onEventMainThread(LoginEvent event) {
        if (event.equals(LoginEvent.Login_Out)
                || event.equals(LoginEvent.Login_Other_Kick)) {
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 is the topic guide started from message 0. Cancelling it sends message 1
        // (login dialog, then status check); success records mGuideTopicShow, switches to tab 2
        // and posts SWITCH_EXTEND. Request 10 with success reloads home info.
        if (RESULT_CANCELED == resultCode && requestCode == 101) {
            mHandler.sendEmptyMessage(MSG_FIRST_CHECK_DIALOG);
        } else if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 10:
                    UserInfoModel.getInstance().reqHomeInfo(false);
                    break;

                case 101:
                    mGuideTopicShow = true;
                    setFragmentIndicator(2);
                    SquareCommentEvent event = new SquareCommentEvent();
                    event.eventType = SquareCommentEvent.EventType.SWITCH_EXTEND;
                    EventBus.getDefault().post(event);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (day != SystemConfigSp.instance().getIntConfig(SystemConfigSp.SysCfgDimension.DAY_CLEARLIST)) {
        }
        // mBeTop is true only between onResume and onPause; message 0 reads it so the topic guide
        // is launched only while this screen is in front.
        mBeTop = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBeTop = false;
    }

    /**
     * Opens the login screen before finishing, so the user lands there rather than on an earlier
     * screen.
     */
    private void handleOnLogout() {
        logger.d("MainActivity#login#handleOnLogout");
        logger.d("MainActivity#login#kill self, and start login activity");
        jumpToLoginPage();
        finish();
    }

    /**
     * The flag is stored first, so onStart never sends message 2 again even if the dialog is
     * dismissed without granting. Both branches end by sending message 0 after 200 ms: directly
     * when permission is already held, or through the dismiss listener.
     */
    private void showPermissionDialog() {
        SharedPreferenceUtils.saveIntData(getApplicationContext(),
                "DESKTOP_SHOW_PERMISSION", 1);
        if (FloatWindowPermissionUtils.checkOverlayPermission(this)) {
            mHandler.sendEmptyMessageDelayed(0, 200);
        } else {
            final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.dialog_desktop_permission);
            dialog.findViewById(R.id.iv_click_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.findViewById(R.id.iv_click_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The settings route is chosen in order: the MIUI-specific screen with request
                    // code 0, the platform overlay-permission settings on API 23 and later,
                    // otherwise the helper's screen with a toast if it throws.
                    if(FloatWindowPermissionUtils.isMUI()) {
                        FloatWindowPermissionUtils.openPermissionActivity(MainActivity.this, 0);

                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        startActivity(intent);
                    } else {
                        try {
                            FloatWindowPermissionUtils.openPermissionActivity(MainActivity.this);
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, "请在应用权限管理中开启悬浮窗权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
            // The listener is attached after show(), which is enough because dismissal can only
            // happen later, from a button or an outside touch.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mHandler.sendEmptyMessageDelayed(0, 200);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 0 is the code given to openPermissionActivity in the MIUI branch; the float
        // service is started without inspecting grantResults.
        if(requestCode == 0) {
            DesktopService.startFloatServer(this);

        }
    }

    /**
     * Message codes: 0 runs the topic guide or schedules a status check, 1 shows the login dialog
     * and then a check, 2 asks for the float window permission on the first start, 3 opens a page
     * of the messages tab, 10 runs the check, 12 opens a story by id, and 13 runs the
     * phone-binding step. onDestroy clears this handler's pending messages and then nulls the field.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // With FIRST_GUIDE_TOPIC set and the screen in front, the topic guide opens and
                // the break leaves the switch, skipping the status check. Otherwise message 10 is
                // queued unless one is already pending, so repeated 0 messages (from onStart,
                // cancel or the permission dialog) produce one check.
                case 0: {
                    if (SharedPreferenceUtils.getBooleanDate(MainActivity.this, "FIRST_GUIDE_TOPIC", false)) {
                        if (mBeTop) {
                            startActivityForResult(new Intent(MainActivity.this, TopicGuideActivity.class), 101);
                            break;
                        }
                    }
                    if (!hasMessages(10)) {
                        sendEmptyMessageDelayed(10, 1000);
                    }
                }
                break;

                case 2:
                    showPermissionDialog();
                    break;

                // Switches to tab 0 first so the news fragment is visible, then opens the item
                // whose index arrived in arg1; mFragments[0] must be a NewsFragment.
                case MSG_NOTIFICATION_JUMP:
                    setFragmentIndicator(0);
                    ((NewsFragment) mFragments[0]).openItem(msg.arg1);
                    break;

                case MSG_FIRST_CHECK_DIALOG: {
                    checker.showLoginDialog(MainActivity.this);
                    mHandler.sendEmptyMessageDelayed(10, 1000);
                }
                break;

                case 10: {
                    checker.checkServerStatus(getApplicationContext(), null);
                    checker.requestCartoonLevel(MainActivity.this);
                }
                break;

                case MSG_OPEN_STORY: {
                    if (msg.obj != null)
                        IMUIHelper.openStoryDetail(MainActivity.this, msg.obj.toString());
                }
                break;

                // Alternates on mAuthGet. The first message opens phone binding and sets it true;
                // the next one shows a toast, finishes the screen and resets it. For example,
                // getAuthInfo with isOK 0 sends 13 after 300 ms and the binding screen opens; a
                // second 13 closes the activity.
                case MSG_BD_CONTINUE: {
                    if (mAuthGet) {
                        Toast.makeText(MainActivity.this, "未完成实名认证", Toast.LENGTH_SHORT).show();
                        finish();
                        mAuthGet = false;
                    } else {
                        // 绑定手机号
                        IMUIHelper.openBindMobileActivity(MainActivity.this);
                        mAuthGet = true;
                    }
                }
                break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press, or one more than 4000 ms after the last, shows the toast, records
        // the time and returns false without calling super. A press within 4000 ms calls the
        // application's exit() and then falls through to super. For example, presses at 10000 and
        // 12500 ms differ by 2500, so the second one exits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mBackTime > 4000) {
                mBackTime = System.currentTimeMillis();
                if (null == mBackToast) {
                    mBackToast = Toast.makeText(this, "再按一次返回键回到桌面", Toast.LENGTH_LONG);
                }
                mBackToast.show();
                return false;
            } else {
                ((MyApplication) getApplication()).exit();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private boolean mBeTop = false;

    private FrameLayout frameLayout_top;
    private LinearLayout llUgcWrapper;
    private View vShadowL;
    private ImageView vShadowM;
    private View vShadowR;
    private View llShadow;
    /**
     * Looked up lazily by showSquareGuide; null means the guide was never shown, which solveUMMark
     * and onClick check before touching it.
     */
    private View mLlGuide;
    private AnimationDrawable mGuideDrawable;
    /**
     * Toggled by message 13 to tell the first binding prompt apart from the one that closes the
     * screen.
     */
    private boolean mAuthGet = false;

    /**
     * The guide view and its animation are looked up once; the image's drawable must be an
     * AnimationDrawable for the cast, and its clicks go to onClick.
     */
    private void showSquareGuide() {
        if (mLlGuide == null) {
            mLlGuide = findViewById(R.id.ll_guide_square);
            ImageView ivGuide = (ImageView) mLlGuide.findViewById(R.id.iv_square_click);
            mGuideDrawable = (AnimationDrawable) ivGuide.getDrawable();
            ivGuide.setOnClickListener(this);
        }
        mLlGuide.setVisibility(View.VISIBLE);
        mGuideDrawable.start();
    }

    /**
     * Skips the request once FLAG_AUTH_INFO is stored. isOK 1 stores the flag, so later calls make
     * no request; any other value, including a missing field read as 0, sends message 13 after 300
     * ms. Network errors and unparsable responses are ignored, leaving the flag unset for the next
     * call.
     */
    private void getAuthInfo() {
        boolean authModel = SharedPreferenceUtils.getBooleanDate(this, "FLAG_AUTH_INFO", false);
        if (!authModel) {
            OkHttpClientManager.getAsyn("http://203.0.113.10/api/v3/user/phone/info", new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int result = json.optInt("isOK", 0);
                        if (result == 1) {
                            SharedPreferenceUtils.saveBooleanDate(MainActivity.this, "FLAG_AUTH_INFO", true);
                        } else {
                            mHandler.sendEmptyMessageDelayed(MSG_BD_CONTINUE, 300);
                        }
                    } catch (JSONException ignored) {
                    }
                }
            });
        }
    }

    /**
     * Draws the overlay behind a popup: left=true dims all three strips for the left menu. With
     * create, the left and middle strips take color_font_info, the middle shows the create icon
     * and the right strip is hidden; otherwise all three are dimmed.
     */
    public void showShadow(boolean left, boolean create) {
        vShadowL.setVisibility(View.VISIBLE);
        vShadowM.setVisibility(View.VISIBLE);
        vShadowR.setVisibility(View.VISIBLE);
        if (left) {
            vShadowL.setBackgroundColor(Color.parseColor("#48000000"));
            vShadowM.setBackgroundColor(Color.parseColor("#48000000"));
            vShadowM.setImageBitmap(null);
            vShadowR.setBackgroundColor(Color.parseColor("#48000000"));
        } else {
            if (create) {
                vShadowL.setBackgroundColor(getResources().getColor(R.color.color_font_info));
                vShadowM.setBackgroundColor(getResources().getColor(R.color.color_font_info));
                vShadowM.setImageResource(R.drawable.ic_top_create);
                vShadowR.setVisibility(View.INVISIBLE);
            } else {
                vShadowR.setBackgroundColor(Color.parseColor("#48000000"));
                vShadowM.setBackgroundColor(Color.parseColor("#48000000"));
                vShadowM.setImageBitmap(null);
                vShadowL.setBackgroundColor(Color.parseColor("#48000000"));
            }
        }
        llShadow.setVisibility(View.VISIBLE);
    }

    /**
     * Only the container is hidden; the strip colours stay until the next showShadow sets them
     * again.
     */
    public void hideShadow() {
        llShadow.setVisibility(View.INVISIBLE);
    }


    /**
     * The popup is focusable, full width and closes on outside touches. The transparent background
     * drawable lets those outside touches dismiss it, and a tap on the content view's empty area
     * dismisses it too. The shadow views are looked up here, so this must run before showShadow or
     * hideShadow.
     */
    private void initRightMenu() {
        View contentView = View.inflate(this, R.layout.pop_top_create, null);
        contentView.findViewById(R.id.ll_create_story).setOnClickListener(this);
        contentView.findViewById(R.id.ll_create_book).setOnClickListener(this);
        contentView.findViewById(R.id.ll_create_topic).setOnClickListener(this);
        contentView.findViewById(R.id.ll_create_family).setOnClickListener(this);
        contentView.findViewById(R.id.ll_create_wd).setOnClickListener(this);
        mPopupRight = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        mPopupRight.setTouchable(true);
        mPopupRight.setOutsideTouchable(true);
        mPopupRight.setBackgroundDrawable(new ColorDrawable(0));
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupRight.dismiss();
            }
        });
        llShadow = findViewById(R.id.ll_main_shadow);
        vShadowL = findViewById(R.id.iv_shadow_left);
        vShadowM = (ImageView) findViewById(R.id.iv_shadow_mid);
        vShadowR = findViewById(R.id.iv_shadow_right);
    }

    /**
     * The dismiss listener is replaced on every call, so only the action passed most recently is
     * notified. The menu drops 7 dp below the anchor, converted to pixels, and onShow runs after
     * the popup and shadow are up.
     */
    public void showRightMenu(View v, final MainActivity.createMenuAction action) {
        mPopupRight.getContentView().findViewById(R.id.iv_menu_eye).setVisibility(mScreenHelper.getScreenMode() ? View.VISIBLE : View.INVISIBLE);
        mPopupRight.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (action != null)
                    action.onDissmiss();
                hideShadow();
            }
        });
        int yoff = ScreenUtil.instance(this).dip2px(7) ;
        mPopupRight.showAsDropDown(v, 0, yoff);
        showShadow(false, true);
        if (action != null)
            action.onShow();
    }

    /**
     * Built like the right menu but sized to its content; its dismiss listener is fixed once and
     * only hides the shadow.
     */
    private void initLeftMenu() {
        View contentView = View.inflate(this, R.layout.pop_top_left, null);
        contentView.findViewById(R.id.ll_top_scan).setOnClickListener(this);
        contentView.findViewById(R.id.ll_top_search).setOnClickListener(this);
        contentView.findViewById(R.id.ll_top_screen).setOnClickListener(this);
        mPopupLeft = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        mPopupLeft.setTouchable(true);
        mPopupLeft.setOutsideTouchable(true);
        mPopupLeft.setBackgroundDrawable(new ColorDrawable(0));
        mPopupLeft.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideShadow();
            }
        });
    }

    /**
     * The mode icon and label are updated after the popup is shown, using the same setCurrentMode
     * rule as the screen-mode click in onClick.
     */
    public void showLeftMenu(View v) {
        mPopupLeft.getContentView().findViewById(R.id.iv_menu_eye).setVisibility(mScreenHelper.getScreenMode() ? View.VISIBLE : View.INVISIBLE);
        mPopupLeft.showAsDropDown(v);
        ImageView iv = (ImageView) mPopupLeft.getContentView().findViewById(R.id.iv_top_mode);
        TextView tv = (TextView) mPopupLeft.getContentView().findViewById(R.id.tv_top_mode);
        if (mScreenHelper.setCurrentMode()) {
            iv.setImageResource(R.drawable.ic_top_n);
            tv.setText("正常模式");
        } else {
            iv.setImageResource(R.drawable.ic_top_p);
            tv.setText("夜间护眼");
        }
        showShadow(true, false);
    }

    /**
     * Returns false when no screen helper is present.
     */
    public boolean getEyeMode() {
        return mScreenHelper != null ? mScreenHelper.getScreenMode() : false;
    }

    /**
     * Lets the caller of showRightMenu react when the create menu opens and closes.
     */
    public interface createMenuAction {
        void onDissmiss();
        void onShow();
    }
}
