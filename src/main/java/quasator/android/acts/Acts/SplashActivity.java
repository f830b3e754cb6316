package quasator.android.acts.Acts;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.HashMap;

import libs.im.com.build.model.UserModel;
import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.ResultCallback;
import libs.im.com.build.utils.AbSharedUtil;

import plugin.im.entity.entity.data.struct.LoginResult;
import plugin.im.entity.entity.data.struct.PushResult;

import quasator.android.sers.sers.MyApplication;
import quasator.android.sers.sers.NotiService;
import libs.im.com.build.nwork.RequestConfig;

public class SplashActivity extends NoIMCheckAct {

    private String versionName = "1.0.0";
    private UserModel mModel;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void initMo() {
        getIpAdr();
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mModel = UserModel.getInstance();
        String pwd = AbSharedUtil.getString(this, "InfoPwd");
        if (mModel.getLocalUserInfo(this)) {
            initSucess(1000);
        } else if (!TextUtils.isEmpty(mModel.getUid()) && !TextUtils.isEmpty(pwd)) {
            login(mModel.getUid(), pwd);
        } else {
            toLogin();
        }
        ((MyApplication) getApplication()).startLocation();
        NotiService.notiMsg(this, "Action_Config");

    }

    //==================================================================================================================
    //登录流程
    private void login(final String account, String pwd) {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("name", account);
        maps.put("password", pwd);

        //获取渠道，版本，包名，省份，城市
        maps.put("channel", getManChannel());
        maps.put("version", versionName + ":" + Build.VERSION.SDK_INT + ":" + Build.MANUFACTURER);
        maps.put("package", getApplicationInfo().packageName);
        maps.put("province", AbSharedUtil.getString(this, "province"));
        maps.put("real_city", AbSharedUtil.getString(this, "city"));
        HttpUtils.post(RequestConfig.Url_Login, new ResultCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult response) {
                if (response.isRequestOk()) {
                    mModel.setUserInfo(SplashActivity.this, response.getInfo());
                    mModel.setInfoReady(false);
                    initSucess(1000);
                } else {
                    Toast.makeText(SplashActivity.this, response.getErr(), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                }
                finish();
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(SplashActivity.this, "网络异常，请重试！", Toast.LENGTH_SHORT).show();
            }
        },maps);
    }

    private void initSucess(final int delay) {
        getPushConfig();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MomoAct.class);
                intent.putExtra("type", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }, delay);
    }

    private void toLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    //==================================================================================================================
    private void getIpAdr() {
    }

    private class IpResult{
        int ret;
        String country;
        String province;
        String city;
    }

    //获取推送配置
    private void getPushConfig(){
        HttpUtils.get(String.format(RequestConfig.Url_Config, getManChannel(), versionName), new ResultCallback<PushResult>() {
            @Override
            public void onSuccess(PushResult response) {
                if (response.isRequestOk()) {
                    UserModel.getInstance().setPushStatus(response);
                }
            }
        });
    }
}
