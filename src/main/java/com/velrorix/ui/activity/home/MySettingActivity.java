/*
 * Builds the account settings screen. It inflates a layout into the base activity's content area
 * and wires each row to an analytics click event and then a target screen or dialog. It also shows
 * the cache size and the bound mobile number. The mobile number comes from a preference cached per
 * user id, or else from an asynchronous POST whose reply refills that cache. Logout unregisters
 * push, resets several managers and a local flag, then switches to the login screen and posts a
 * logout event. Two checkboxes control the desktop float service, which may need overlay
 * permission, and the screen mode held by mScreenHelper.
 */
package com.velrorix.ui.activity.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.im.NotiService;
import com.im.basemng.CommentsManager;
import com.im.basemng.ConversationManager;
import com.im.basemng.InfoManager;
import com.im.basemng.LoginManager;
import com.im.basemng.NoticeManager;
import com.im.basemng.PushHelper;
import com.im.entity.YxConversation;
import com.im.utils.ActLauncher;
import com.squareup.okhttp.Request;
import com.velrorix.DB.sp.ConfigurationSp;
import com.velrorix.R;
import com.velrorix.cartoon.UserInfoModel;
import com.velrorix.desktop.DesktopService;
import com.velrorix.desktop.FloatWindowPermissionUtils;
import com.velrorix.imservice.event.LoginEvent;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.activity.other.LoginMobileActivity;
import com.velrorix.ui.activity.other.SettingActivity;
import com.velrorix.ui.customview.GGDialog;
import com.velrorix.ui.helper.CheckboxConfigHelper;
import com.velrorix.utils.DeviceUtils;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.SharedPreferenceUtils;
import com.velrorix.utils.UMUtils;

import de.greenrobot.event.EventBus;

import io.rong.imlib.model.Conversation;

import org.json.JSONException;
import org.json.JSONObject;

public class MySettingActivity extends TTBaseActivity {
    private TextView tvBindMobile;
    private RelativeLayout rlBindMobile;
    private TextView tvCache;
    private CheckBox mEyeCheckBox;

    /**
     * Maps checkboxes to stored configuration values; its init call must come before any
     * initCheckBox call, as done in onCreate.
     */
    CheckboxConfigHelper checkBoxConfiger = new CheckboxConfigHelper();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup runs only when isNeedRestart returns false; otherwise no layout is inflated,
        // no views are looked up and no listeners are set.
        if (!super.isNeedRestart()) {
            // The layout is inflated into topContentView before initRes so the activity-level
            // findViewById calls there can find the rows.
            View chatView = View.inflate(this, R.layout.activity_setting, topContentView);
            initRes();

            setTitle("设置中心");
            setLeftButton(R.drawable.back_default_btn);

            //意见反馈
            chatView.findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens one fixed group conversation as the feedback channel, using ids
                    // hard-coded here.
                    YxConversation conversation = YxConversation.obtain(Conversation.ConversationType.GROUP, "68415", "总部基地日常");
                    ActLauncher.openGroupNewActivity(MySettingActivity.this, conversation, "40798", "68415",false);

                }
            });
            //帮助信息
            chatView.findViewById(R.id.helpInfo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UMUtils.markClickEvent(MySettingActivity.this,"8_setiings_help");
                    Intent it = new Intent(MySettingActivity.this, HelpMessageActivity.class);
                    startActivity(it);
                }
            });
            //关于我
            chatView.findViewById(R.id.aboutme).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UMUtils.markClickEvent(MySettingActivity.this,"8_setiings_about");
                    Intent it = new Intent(MySettingActivity.this, AboutMeActivity.class);
                    startActivity(it);
                }
            });

            //设置中心
            chatView.findViewById(R.id.rl_setting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UMUtils.markClickEvent(MySettingActivity.this,"8_settings_muteNotification");
                    Intent it = new Intent(MySettingActivity.this, SettingActivity.class);
                    startActivity(it);
                }
            });

            //绑定手机号
            chatView.findViewById(R.id.rl_bindMobile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UMUtils.markClickEvent(MySettingActivity.this,"8_setiings_bindingPhone");
                    IMUIHelper.openBindMobileActivity(MySettingActivity.this);

                }
            });

            //退出登陆
            chatView.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // All logout work sits in onConfirmClicked, so cancelling the dialog leaves
                    // the session untouched.
                    new GGDialog().showTwoSelcetDialog(MySettingActivity.this, "退出", "确定退出?", new GGDialog.OnDialogButtonClickedListenered() {
                        @Override
                        public void onConfirmClicked() {
                            LoginManager manager = LoginManager.getInstance();
                            // The uid is read before setLogout, so the unregister call gets the id
                            // of the account being logged out.
                            PushHelper.sendPushUnregister(getApplicationContext(), manager.getLoginUid(getApplicationContext()));
                            manager.setLogout();
                            InfoManager.getInstance().handleLogout();
                            UserInfoModel.getInstance().handleLogout();
                            ConversationManager.getInstance().onLoginOut();
                            CommentsManager.getInstance().onLoginOut();
                            NoticeManager.getInstance().onLoginOut();

                            // Resets the FLAG_AUTH_INFO preference to false for the next session.
                            SharedPreferenceUtils.saveBooleanDate(MySettingActivity.this, "FLAG_AUTH_INFO", false);

                            // Turns the screen mode off so the login screen does not open in it.
                            mScreenHelper.openScreenMode(MySettingActivity.this, false);
                            finish();
                            startActivity(new Intent(MySettingActivity.this, LoginMobileActivity.class));
                            // Starts NotiService with FLAG_NOTI_CLEAR set to true.
                            Intent i = new Intent(MySettingActivity.this, NotiService.class);
                            i.putExtra("FLAG_NOTI_CLEAR", true);
                            startService(i);
                            // The logout event is posted last, after local state is cleared, so
                            // subscribers see a logged-out app.
                            EventBus.getDefault().post(LoginEvent.Login_Out);
                        }

                        @Override
                        public void onCancelClicked() {

                        }
                    });
                }
            });
            //清除缓存
            chatView.findViewById(R.id.rl_cache).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UMUtils.markClickEvent(MySettingActivity.this,"8_setiings_clearChatHistory");
                    showClearCacheDialog();
                }
            });

            // Fills the bound-mobile label from cache or server; the call returns early when there
            // is no valid uid.
            checkBindMobile(LoginManager.getInstance().getLoginUid(this));

            // Binds the helper to the configuration store opened with key "1101"; the checkbox
            // below reads from it.
            checkBoxConfiger.init(ConfigurationSp.instance(this, "1101"));

            CheckBox desktopCheckBox = (CheckBox) findViewById(R.id.NotificationDesktopCheckbox);
            // Restores the checkbox state from the Global scope of the DESKTOP dimension.
            checkBoxConfiger.initCheckBox(desktopCheckBox, "Global", ConfigurationSp.CfgDimension.DESKTOP);
            // Only a change to checked asks for overlay permission and starts the float service;
            // unchecking only logs the event, which fires on both changes.
            desktopCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    showPermissionDialog();
                    DesktopService.startFloatServer(getApplicationContext());
                }
                UMUtils.markClickEvent(MySettingActivity.this,"8_setiings_closeDeskxijun");
            });

            mEyeCheckBox = (CheckBox)findViewById(R.id.NotificationEyeMode);
            // setCurrentMode returns the current screen-mode flag, which is used here as the
            // initial checked state.
            mEyeCheckBox.setChecked(mScreenHelper.setCurrentMode());
            mEyeCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the mode to the inverse of the current one, then reads it back. The box
                    // thus shows the mode actually set, not just the click's own toggle.
                    mScreenHelper.openScreenMode(MySettingActivity.this, !mScreenHelper.setCurrentMode());
                    mEyeCheckBox.setChecked(mScreenHelper.setCurrentMode());
                }
            });
        }
    }

    private void showPermissionDialog() {
        // When overlay permission is already granted no dialog is shown.
        if (!FloatWindowPermissionUtils.checkOverlayPermission(this)) {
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
                    // One of three paths is taken. If isMUI is true, the helper opens its
                    // permission screen with request code 0, the same code
                    // onRequestPermissionsResult checks. On API 23 and above, the system overlay
                    // settings open. Otherwise the helper screen is tried, and a toast is shown if
                    // it throws.
                    if (FloatWindowPermissionUtils.isMUI()) {
                        FloatWindowPermissionUtils.openPermissionActivity(MySettingActivity.this, 0);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        startActivity(intent);
                    } else {
                        try {
                            FloatWindowPermissionUtils.openPermissionActivity(MySettingActivity.this);
                        } catch (Exception e) {
                            Toast.makeText(MySettingActivity.this, "请在应用权限管理中开启悬浮窗权限", Toast.LENGTH_SHORT).show();
                        }

                    }
                    // The dialog is dismissed after any of the three paths, including after the
                    // toast.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    private void initRes() {

        tvBindMobile = (TextView) findViewById(R.id.tv_bindMobile);
        rlBindMobile = (RelativeLayout) findViewById(R.id.rl_bindMobile);
        tvCache = (TextView)findViewById(R.id.tv_clear_cache);
        // Shows the size of getCacheDir, computed by getFolderSize and formatted when the screen
        // is created.
        tvCache.setText(DeviceUtils.formatFileSize(DeviceUtils.getFolderSize(getCacheDir())));
    }

    private void checkBindMobile(String loginId) {
        // An empty uid or "0" is treated as no logged-in user, so no lookup or request happens.
        if (TextUtils.isEmpty(loginId) || loginId.equals("0")) {
            return;
        }

        // cached value is stored as "<uid>_<mobile>"
        String phoneValue = SharedPreferenceUtils.getStringData(this, "VERIFY_MOBILE_BANDED_MOBILE", "");
        // A cached value is used only when it starts with this uid plus an underscore. For uid 42,
        // "42_5551234" is shown directly, while "7_5551234" from another account triggers a server
        // request.
        if (!TextUtils.isEmpty(phoneValue) && phoneValue.startsWith(loginId + "_")) {
            showMobileNum(phoneValue);
        } else {
            OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
            params.addParams("uid", loginId);
            params.addParams("token", LoginManager.getInstance().getToken());

            // Sends uid and token asynchronously. On error the callback does nothing, so the label
            // keeps its layout text.
            OkHttpClientManager.postAsy("http://api.app.example:10001/GetRegisteredMobile", params.getParams(),
                    new OkHttpClientManager.ResultCallback<String>() {

                        @Override
                        public void onError(Request request, Exception e) {

                        }

                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject object = new JSONObject(response);
                                // A missing result field defaults to "-1", so only an explicit "1"
                                // updates the cache and label.
                                String result = object.optString("result", "-1");

                                if (result.equals("1")) {
                                    // Stored in the same uid_mobile format that the prefix check
                                    // above expects.
                                    String data = loginId + "_" + object.getString("mobile");
                                    SharedPreferenceUtils.saveStringData(MySettingActivity.this, "VERIFY_MOBILE_BANDED_MOBILE", data);
                                    showMobileNum(data);
                                }

                            } catch (JSONException e) {

                            }
                        }
                    });
        }
    }

    private void showMobileNum(String data) {
        try {
            // The value is split on underscores and index 1 is taken as the number, so
            // "42_5551234" shows 5551234. A value with no underscore throws on array[1]; the catch
            // leaves the label unchanged.
            String[] array = data.split("_");
            String mobile = array[1];
            tvBindMobile.setText("已绑定:" + mobile);
        } catch (Exception e) {

        }
    }

    // 清理缓存
    private void showClearCacheDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定要清除缓存吗");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Deletes the contents of the cache directory through DeviceUtils.
                DeviceUtils.deleteFolderFile(getCacheDir().getAbsolutePath(), true);
                // The label is set straight to "0B" instead of measuring the folder again.
                tvCache.setText("0B");
                UMUtils.markClickEvent(MySettingActivity.this,"8_cache");
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 0 matches the code passed to openPermissionActivity in
        // showPermissionDialog. For that code the float service is started whatever grantResults
        // holds.
        if (requestCode == 0) {
            DesktopService.startFloatServer(this);
        }

    }
}
