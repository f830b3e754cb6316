/*
 * Main tabbed screen shown after login. If no stored user profile is found it hands over to the
 * splash screen; otherwise it builds four pager pages switched by a radio group. One Handler is
 * the hub: IM connection changes, logout results, back presses and payment events post numbered
 * codes to it, and delayed posts let a toast appear before logout runs. A payment event plays a
 * sound, toasts a confirmation and reloads the profile from the server; only after that reply are
 * payment listeners told and a summary text message sent. onDestroy drops all pending handler
 * work.
 */
package quasator.android.acts.Acts;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessageHandler;

import java.util.ArrayList;
import java.util.Calendar;

import libs.im.com.build.model.MessageModel;
import libs.im.com.build.model.PayModel;
import libs.im.com.build.model.UpPicManager;
import libs.im.com.build.model.UserModel;
import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.ResultCallback;
import libs.im.com.build.utils.AbSharedUtil;

import making.mf.com.mmlib.R;

import mmr.mmq.com.adapter.adapter.BaseViewPager;
import mmr.mmq.com.adapter.adapter.ViewPagerAdapter;
import mmr.mmq.com.frags.frags.EventFragment;
import mmr.mmq.com.frags.frags.chat.NewsFragment;
import mmr.mmq.com.frags.frags.info.UserFragment;
import mmr.mmq.com.frags.frags.list.HomeFragment;
import mmr.mmq.com.frags.frags.list.TopicFragment;

import plugin.im.entity.entity.data.entity.UserEntity;
import plugin.im.entity.entity.data.struct.LoginResult;

import quasator.android.sers.sers.MyApplication;
import quasator.android.sers.sers.NotiService;
import quasator.android.widget.widget.GetLocalImage;
import libs.im.com.build.nwork.RequestConfig;

/**
 * initData registers this activity as both listeners, so onChanged receives IM connection changes
 * and onReceived receives payment and notice events.
 */
public class MomoAct extends CheckPermissionsActivity implements MessageModel.onNotiInformation,
        RongIMClient.ConnectionStatusListener {

    /**
     * Starts this screen with a plain intent; onCreate then decides whether a stored user exists.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MomoAct.class);
        context.startActivity(intent);
    }

    private RadioGroup mRadioGroup;
    private BaseViewPager mViewPager;
    private ViewPagerAdapter mPagerAdapter;
    private NewsFragment mNewsFragment;
    private UserFragment mMeFragment;
    private TextView tvMsgCount;
    private UserModel mModel;
    private MessageModel messageModel;
    private Ringtone ringtone;
    /**
     * Time of the last back press that showed the exit prompt; it starts at 0, so the first press
     * always prompts.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_momo);
        mModel = UserModel.getInstance();
        // Without stored user info, the views, listeners and LoginDay record are never set up and
        // the splash screen takes over.
        if (!mModel.getLocalUserInfo(this)) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else {
            initView();
            initData();
            // Stores today's day of the year (1 to 366) under LoginDay.
            AbSharedUtil.putInt(this, "LoginDay", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
            MobclickAgent.onProfileSignIn(mModel.getUid());
        }
        // At most one delayed video notice per day
        if (!mHandler.hasMessages(1010)) {
            if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) != AbSharedUtil.getInt(this, "NotiCall")) {
                // The delay is 50 * 5000 = 250,000 ms, about 4 minutes 10 seconds; nothing is
                // scheduled when today's day of year equals the stored NotiCall value.
                mHandler.sendEmptyMessageDelayed(1010, 50 * 5000);
            }
        }
        ((MyApplication) getApplication()).startLocation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Must follow initView, because codes 1001 and 2107 posted here touch mViewPager, mRadioGroup
     * and mNewsFragment.
     */
    private void initData() {
        UpPicManager.getInstance().updateToken(this);
        RongIMClient.setConnectionStatusListener(this);
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The default notification sound is loaded once and replayed by onReceived for every
        // event.
        ringtone = RingtoneManager.getRingtone(this, notification);
        messageModel = MessageModel.getInstance();
        messageModel.setHelper(new VoiceMessageHandler(getApplicationContext()));
        messageModel.setNotiListener(this);
        // When IM is already connected the news page is refreshed here after 500 ms; otherwise
        // onChanged posts the same code 2107 when CONNECTED arrives.
        if (messageModel.isIMConnect()) {
            mHandler.sendEmptyMessageDelayed(2107, 500);
        }
        // A NoticePage extra opens the screen on the messages tab through code 1001.
        if (getIntent() != null && getIntent().getBooleanExtra("NoticePage", false)) {
            mHandler.sendEmptyMessageDelayed(1001, 500);
        }
    }

    /**
     * The list index of each page must match the index set in onCheckedChangeListener: 0 home, 1
     * news, 2 topic, 3 user. Reordering the pages also means changing that listener and code 1001.
     */
    private void initView() {
        mViewPager = (BaseViewPager) findViewById(R.id.viewpager);
        mRadioGroup = (RadioGroup) findViewById(R.id.home_radiogroup);
        tvMsgCount = (TextView) findViewById(R.id.tvMsgCount);
        ArrayList<EventFragment> fragmentArrayList = new ArrayList<>();
        fragmentArrayList.add(new HomeFragment());
        mNewsFragment = new NewsFragment();
        mNewsFragment.setListener(mHandler);
        fragmentArrayList.add(mNewsFragment);
        fragmentArrayList.add(new TopicFragment());
        mMeFragment = new UserFragment();
        fragmentArrayList.add(mMeFragment);
        // With exactly four pages, a limit of 4 keeps every page attached instead of recreating it
        // when it goes off screen.
        mViewPager.setOffscreenPageLimit(4);
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragmentArrayList);
        mViewPager.setAdapter(mPagerAdapter);
        mRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        // Checking the default button fires the listener, which selects page 0.
        mRadioGroup.check(R.id.menu_city_id);

    }

    /**
     * For example, 5 shows "5", 150 shows "99+", and 0 or a negative count hides the badge.
     */
    private void setMsgTextCount(int count) {
        if (count > 0) {
            String text;
            if (count > 99) {
                text = "99+";
            } else {
                text = String.valueOf(count);
            }
            tvMsgCount.setVisibility(View.VISIBLE);
            tvMsgCount.setText(text);
        } else {
            tvMsgCount.setVisibility(View.GONE);
        }
    }

    /**
     * Maps each button id to its pager index; any other id leaves the page unchanged.
     */
    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.menu_city_id) {
                mViewPager.setCurrentItem(0);
            } else if (checkedId == R.id.menu_letter_id) {
                mViewPager.setCurrentItem(1);
            } else if (checkedId == R.id.menu_dynamics_id) {
                mViewPager.setCurrentItem(2);
            } else if (checkedId == R.id.menu_me_id) {
                mViewPager.setCurrentItem(3);
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MobclickAgent.onProfileSignOff();
        // Removes delayed posts still pending, such as the 250-second code 1010 or a 500 ms
        // logout, so none run after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A logout is recognised by result code 1 with action ActionLogout, whatever the request
        // code. The toast is posted at once and logout 500 ms later, so the message appears first.
        if (resultCode == 1 && data != null
                && TextUtils.equals(data.getAction(), "ActionLogout")) {
            if (mHandler != null) {
                mHandler.obtainMessage(0, "成功退出，请重新登录！").sendToTarget();
                mHandler.sendEmptyMessageDelayed(1, 500);
            }
        } else if (requestCode == GetLocalImage.PHOTO_CAMERA || requestCode == GetLocalImage.PHOTO_PICK || requestCode == GetLocalImage.PHOTO_FILE) {
            mMeFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Codes: 0 toasts the text in obj, 1 logs out, 1001 opens the messages tab, 2102 sets the
     * badge from the news page count, 2107 refreshes news, and 1010 may raise the video notice.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        Toast.makeText(MomoAct.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case 1:
                    logout();
                    break;
                case 1001:
                    mViewPager.setCurrentItem(1);
                    // Checking the button also fires the listener, which sets page 1 again, so the
                    // pager and the radio group stay in agreement.
                    mRadioGroup.check(R.id.menu_letter_id);
                    break;
                case 2102:
                    setMsgTextCount(mNewsFragment.getNews());
                    break;
                case 2107:
                    mNewsFragment.refreshNews();
                    break;
                case 1010:
                    // The notice fires only for gender 1, not VIP, with video open; any other
                    // combination does nothing.
                    if (mModel.getGender() == 1 && !mModel.isVip() && mModel.isVedioOpen())
                        NotiService.notiMsg(MomoAct.this, "Action_Vedio");
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Back is consumed on both down and up, so the default finish never runs; only the
                // down event counts toward quit.
                quit();
            }
            return true;
        }
        // Other keys, such as volume, keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    public void quit() {
        // Example: exitTime is 0 and a press at 10,000 ms prompts and stores 10,000. A press at
        // 11,500 differs by 1,500 ms, which is at most 2000, so the app exits. A press at 12,500
        // would prompt again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            if (mHandler != null) {
                mHandler.obtainMessage(0, "再按一次退出程序").sendToTarget();
            }
            exitTime = System.currentTimeMillis();
        } else {
            ((MyApplication) getApplication()).exit();
            // The user info is marked not ready after the application exit call.
            mModel.setInfoReady(false);

        }
    }

    /**
     * 退出登录
     */
    private void logout() {
        // Order: clear the local login, broadcast ActionLogout through NotiService, open the login
        // screen, then finish this one.
        mModel.logOut(this);
        NotiService.notiMsg(this, "ActionLogout");
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }

    @Override
    public void onChanged(ConnectionStatus connectionStatus) {
        // When another device takes the account, a warning toast is shown and logout follows 500
        // ms later.
        if (connectionStatus == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
            if (mHandler != null) {
                mHandler.obtainMessage(0, "该账号在其它设备登录，请确认是否存在安全隐患").sendToTarget();
                mHandler.sendEmptyMessageDelayed(1, 500);
            }
        } else if (connectionStatus == ConnectionStatus.CONNECTED) {
            mHandler.sendEmptyMessageDelayed(2107, 500);
        }
    }

    @Override
    public void onReceived(String orderType) {
        // The sound plays for every event, including an empty orderType, which returns right after
        // it.
        if (ringtone != null) {
            ringtone.play();
        }
        if (TextUtils.isEmpty(orderType)) return;
        StringBuilder noti = new StringBuilder();
        // Codes 2, 8, 3, 5, 7, 1, 6 and 4 give purchase confirmations, and 10 gives a
        // verification-passed text; any other value leaves the builder empty.
        switch (orderType) {
            case "2":
            case "8":
                noti.append("1000棒棒糖").append(" 购买成功！");
                break;
            case "3":
                noti.append("500棒棒糖").append(" 购买成功！");
                break;
            case "5":
            case "7":
                noti.append("VIP会员").append(" 开通成功！");
                break;
            case "1":
            case "6":
                noti.append("终身VIP会员").append(" 开通成功！");
                break;
            case "4":
                noti.append("季度VIP会员").append(" 开通成功！");
                break;
            case "10":
                noti.append("认证信息").append("已经通过！");
                break;
        }
        if (mHandler != null)
            mHandler.obtainMessage(0, noti).sendToTarget();
        // The profile is reloaded for every non-empty orderType.
        getUserInfo(orderType);
    }

    /**
     * Builds a summary from the name, the stored province, the phone and WeChat when present, and
     * a charge line for codes 2, 3, 5, 1/6 and 4. Codes 7, 8 and 10 add no charge line. The text
     * is sent to id "1000011" through messageModel.
     */
    private void sendNoti(String orderType) {
        UserEntity mUserInfo = UserModel.getInstance().getUserInfo();
        StringBuilder msg = new StringBuilder(mUserInfo.getName());
        msg.append("  注册地：").append(AbSharedUtil.getString(this, "province"));
        if (!TextUtils.isEmpty(mUserInfo.getPhone())) {
            msg.append("\n").append("手机号：").append(mUserInfo.getPhone());
        }
        if (!TextUtils.isEmpty(mUserInfo.getWechat())) {
            msg.append("\n").append("微信：").append(mUserInfo.getWechat());
        }
        switch (orderType) {
            case "2":
                msg.append("\n").append("充值 1000棒棒糖");
                break;
            case "3":
                msg.append("\n").append("充值 500棒棒糖");
                break;
            case "5":
                msg.append("\n").append("充值 1个月VIP");
                break;
            case "1":
            case "6":
                msg.append("\n").append("充值 终身VIP");
                break;
            case "4":
                msg.append("\n").append("充值 3个月VIP");
                break;
        }
        messageModel.sendMessage("1000011", TextMessage.obtain(msg.toString()));
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(final String orderType) {
        // Requests Url_Info_G followed by the current uid.
        HttpUtils.get(RequestConfig.Url_Info_G + UserModel.getInstance().getUid(), new ResultCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult response) {
                // A failed reply keeps the old profile, but the payment branch below still runs.
                if (response.isRequestOk()) {
                    mModel.setUserInfo(MomoAct.this, response.getInfo());
                    mModel.setInfoReady(true);
                }
                // Length below 2 admits only one-character codes: "5" passes, but "10" does not,
                // so a verification only refreshes the profile. isVip here reads the profile just
                // stored.
                if (!TextUtils.isEmpty(orderType) && orderType.length() < 2) {
                    if (!UserModel.getInstance().isVip()) {
                        MessageModel.getInstance().setMarkID(MomoAct.this);
                    }
                    PayModel.getmInstance().notiPayOk(orderType);
                    sendNoti(orderType);
                }
            }
        });
    }
}
