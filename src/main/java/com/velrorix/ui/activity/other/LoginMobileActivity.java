/*
 * Opens the login screen or skips it, then runs the login steps the two fragments ask for. Both
 * fragments report to one Handler, whose codes switch the loading state, swap in the phone form,
 * open the agreement, password or registration screens, or post the five user fields to the login
 * service. A successful reply stores the user through LoginManager and replaces this screen with
 * MainActivity. Any other outcome shows a toast and clears the loading state.
 */
package com.velrorix.ui.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.gson.Gson;
import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseNewFragmentActivity;
import com.velrorix.ui.activity.login.LoginMobileFragment;
import com.velrorix.ui.activity.login.LoginSelectFragment;
import com.velrorix.utils.T;

import org.json.JSONObject;

import plugin.im.entity.entity.data.entity.UserEntity;
import quasator.android.acts.Acts.ForgetActivity;
import quasator.android.acts.Acts.RegistActivity;
import quasator.android.acts.Acts.SetInfoActivity;

/**
 * The story app's login: the choice of QQ, Weibo or phone (LoginSelectFragment), the phone and
 * password form (LoginMobileFragment). Their messages: 100 loading, 101 stopped, 102 log in with
 * {id, nickname, gender, avatar, token}, 200 the phone form, 201 the user agreement, 202 the
 * forgotten password, 203 registration. With a saved login and without "login_not_auto" it goes
 * straight to the main screen.
 */
public class LoginMobileActivity extends TTBaseNewFragmentActivity {
    /**
     * Created in onCreate only when no auto login happens, so it stays null after an auto login.
     */
    private LoginSelectFragment mSelect;
    private LoginMobileFragment mMobile;
    private View mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so an auto login builds no layout, and the return leaves
        // every view and fragment field null.
        if (!getIntent().getBooleanExtra("login_not_auto", false) && LoginManager.getInstance().isLogined(this)) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login_mobile);
        mLoading = findViewById(R.id.pb_login);
        mSelect = new LoginSelectFragment();
        mSelect.addStateListener(mHandler);
        mMobile = new LoginMobileFragment();
        mMobile.addStateListener(mHandler);
        // Only the choice fragment is added here; the phone form comes in later by replacement on
        // message 200.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_login, mSelect).commit();
    }

    /**
     * Created with the activity on the main thread, so the fragments' messages are handled there
     * and may touch views directly.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                case 101:
                    // 100 turns the loading state on and 101 turns it off.
                    setLoading(msg.what == 100);
                    break;
                case 102:
                    setLoading(true);
                    login((String[]) msg.obj);
                    break;
                case 200:
                    // The back stack entry lets Back return from the phone form to the choice
                    // fragment.
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_login, mMobile).addToBackStack(null).commit();
                    break;
                case 201:
                    startActivity(new Intent(LoginMobileActivity.this, SetInfoActivity.class).putExtra("ShowRule", true));
                    break;
                case 202:
                    ForgetActivity.launch(LoginMobileActivity.this, "");
                    break;
                case 203:
                    startActivity(new Intent(LoginMobileActivity.this, RegistActivity.class));
                    break;
            }
        }
    };

    /**
     * Both fragments and the progress view change together, so neither form accepts input while a
     * request runs.
     */
    private void setLoading(boolean loading) {
        mSelect.setLoading(loading);
        mMobile.setLoading(loading);
        mLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void login(String[] user) {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        // The keys pair with the message's array by index, so user[0] is sent as uid and user[4]
        // as token; the array needs at least five items.
        String[] keys = {"uid", "nickname", "gender", "portrait", "token"};
        for (int i = 0; i < keys.length; i++) params.addParams(keys[i], user[i]);
        OkHttpClientManager.postAsy("http://api.app.example:10001/Login", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                T.showShort(LoginMobileActivity.this, "网络异常，请重试");
                setLoading(false);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject o = new JSONObject(response);
                    // Only a result of "1" logs in, and then the info object is mapped field by
                    // field into a UserEntity.
                    if ("1".equals(o.optString("result"))) {
                        LoginManager.getInstance().login(LoginMobileActivity.this, new Gson().fromJson(o.getJSONObject("info").toString(), UserEntity.class));
                        openMain();
                        // Returns so the loading state is not cleared on a screen that is already
                        // closing.
                        return;
                    }
                    // Shows the server's msg, or the default text when the reply has no msg.
                    T.showShort(LoginMobileActivity.this, o.optString("msg", "登录失败"));
                } catch (Exception e) {
                    T.showShort(LoginMobileActivity.this, "登录失败");
                }
                // Reached both for a refused login and for an unreadable reply, so the form comes
                // back in either case.
                setLoading(false);
            }
        });
    }

    private void openMain() {
        // finish drops this screen from the back stack, so Back from the main screen does not
        // return to login.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /** The sign-in services answer the activity that started them; the choice fragment reads it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mSelect is null when onCreate returned early for an auto login.
        if (mSelect != null) mSelect.onActivityResult(requestCode, resultCode, data);
    }
}
