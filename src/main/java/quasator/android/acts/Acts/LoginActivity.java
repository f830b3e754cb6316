/*
 * Provides the login screen: the last account is prefilled from stored preferences, both fields
 * are checked for empty input, and the credentials are posted together with channel, version,
 * device, package and stored location values. On success the user record goes into UserModel, push
 * configuration is requested, the password is saved under "InfoPwd", and MomoAct is started while
 * this screen finishes. Network failure or a rejected login shows a toast and closes the progress
 * dialog. Registration and password recovery open their own screens.
 */
package quasator.android.acts.Acts;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import libs.im.com.build.model.UpPicManager;
import libs.im.com.build.model.UserModel;
import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.ResultCallback;
import libs.im.com.build.utils.AbSharedUtil;

import making.mf.com.mmlib.R;

import plugin.im.entity.entity.data.struct.LoginResult;
import plugin.im.entity.entity.data.struct.PushResult;

import quasator.android.widget.widget.NoDoubleClickListener;
import libs.im.com.build.nwork.RequestConfig;

public class LoginActivity extends NoIMCheckAct{

    private EditText etAccount;
    private EditText etPassword;

    private TextView btnReg;
    private TextView btnForget;
    private TextView btnLogin;

    private String versionName = "1.0.0";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Refreshes the upload token on the shared UpPicManager as soon as the screen opens,
        // before the layout is set.
        UpPicManager.getInstance().updateToken(this);
        setContentView(R.layout.activity_login);
        initView();
        initData();
        // Replaces the "1.0.0" default with the installed version name. The default remains only
        // if the package lookup fails. The value is read later by login and getPushConfig.
        try {
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPermissionSelect(int num) {

    }

    private void initData() {
        // The stored account is applied only when it is non-empty, so the field otherwise keeps
        // its layout default.
        String account = AbSharedUtil.getString(this, "LoginAccount");
        if (!TextUtils.isEmpty(account)) {
            etAccount.setText(account);
        }
    }

    private void initView() {
        etAccount = (EditText) findViewById(R.id.et_account);
        etPassword = (EditText) findViewById(R.id.et_password);
        btnReg = (TextView) findViewById(R.id.btn_reg);
        btnLogin = (TextView) findViewById(R.id.btn_login);
        btnForget = (TextView) findViewById(R.id.btn_forget);

        btnReg.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                startActivity(new Intent(LoginActivity.this,RegistActivity.class));
            }
        });

        btnLogin.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String account = etAccount.getText().toString();
                String password = etPassword.getText().toString();
                // The account is checked before the password, so at most one toast appears per
                // click. The progress dialog is shown only when both fields are non-empty, and
                // each login callback dismisses it.
                if (TextUtils.isEmpty(account))
                    Toast.makeText(LoginActivity.this,"账号不能为空",Toast.LENGTH_SHORT).show();
                else if (TextUtils.isEmpty(password))
                    Toast.makeText(LoginActivity.this,"密码不能为空",Toast.LENGTH_SHORT).show();
                else {
                    showDialog("", "登录中…");
                    login(account,password);
                }
            }
        });

        btnForget.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Passes the account text as typed, which may be empty, to the recovery screen.
                ForgetActivity.launch(LoginActivity.this,etAccount.getText().toString());
            }
        });
    }

    private void login(final String account, final String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name",account);
        params.put("password",password);
        params.put("channel",getManChannel());
        // Built as versionName, SDK level and manufacturer joined by colons. For example, version
        // 1.0.0 on SDK 28 gives "1.0.0:28:" followed by the device manufacturer string.
        params.put("version",versionName +":"+ Build.VERSION.SDK_INT+":"+ Build.MANUFACTURER);
        params.put("package",getApplicationInfo().packageName);
        // Province and city come from shared preferences under "province" and "city", whatever
        // values were stored there.
        params.put("province", AbSharedUtil.getString(this,"province"));
        params.put("real_city", AbSharedUtil.getString(this,"city"));

        HttpUtils.post(RequestConfig.Url_Login, new ResultCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult response) {
                // The user record is stored before getPushConfig runs, and that request is not
                // awaited, so navigation goes ahead at once.
                if (response.isRequestOk()) {
                    UserModel.getInstance().setUserInfo(LoginActivity.this,response.getInfo());
                    getPushConfig();
                    AbSharedUtil.putString(LoginActivity.this,"InfoPwd",password);
                    Intent intent = new Intent(LoginActivity.this,MomoAct.class);
                    intent.putExtra("type",true);
                    // Finishing this activity after the start means the back key from MomoAct does
                    // not return to the login screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    LoginActivity.this.finish();
                } else {
                    // A rejected login shows the server's error text and leaves the entered fields
                    // as they are.
                    Toast.makeText(LoginActivity.this,response.getErr(),Toast.LENGTH_SHORT).show();
                }
                dismissDialog();
            }

            @Override
            public void onFailure(Exception e) {
                // Runs the base failure handling first, then shows a generic retry toast and
                // closes the progress dialog.
                super.onFailure(e);
                Toast.makeText(LoginActivity.this,"网络异常，请重试！",Toast.LENGTH_SHORT).show();
                dismissDialog();
            }
        },params);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void getPushConfig() {
        // Url_Config is formatted with the channel and the version name in that order. Only a
        // successful response updates the push status in UserModel, and failures change nothing.
        HttpUtils.get(String.format(RequestConfig.Url_Config,getManChannel(),versionName), new ResultCallback<PushResult>() {
            @Override
            public void onSuccess(PushResult response) {
                if (response.isRequestOk()) {
                    UserModel.getInstance().setPushStatus(response);
                }
            }
        });
    }
}
