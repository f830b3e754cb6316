/*
 * Runs a QQ or Weibo login through their SDKs, fetches the user's profile, and reports it to the
 * host's Handler as message 102 with a five-element String array. Failures and cancellations send
 * 101, and starting either login sends 100. For QQ, loginListener receives the token, and
 * qqComplete stores it on mTencent and requests the user info. For Weibo, the SsoHandler created
 * in onClick completes only when its result reaches onActivityResult; AuthListener then requests
 * users/show, and mWbListener parses the reply. Taps are ignored while setLoading(true) is in
 * effect.
 */
package com.velrorix.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.velrorix.R;
import com.velrorix.utils.Logger;
import com.velrorix.utils.UMUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 登录选择界面
 * @function 调用第三方api登录，获取用户信息后通过回调通知上一层
 */
public class LoginSelectFragment extends Fragment implements View.OnClickListener {
    // UI
    private View mainView;
    private View mIvQQ, mIvSina, mIvMobile, mTvState;
    // 3rdLib
    private Tencent mTencent;
    private Logger logger = Logger.getLogger(LoginSelectFragment.class);
    /**
     * Held as a field so that onActivityResult can pass the authorization result back; it stays
     * null until the first Weibo tap.
     */
    private SsoHandler mSsoHandler;
    // Listener
    private Handler mListener; // 界面状态改变的回调
    /**
     * Sent as the last element of every 102 message built by this fragment.
     */
    private final String thToken = "YOUR_TH_TOKEN";
    /**
     * While true, onClick returns at once, so no new login can start.
     */
    private boolean mBeLoading = false;

    public void setLoading(boolean beLoading) {
        this.mBeLoading = beLoading;
    }

    public void addStateListener(Handler listener) {
        this.mListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_login_select, container, false);
        initViews();
        return mainView;
    }

    private void initViews() {
        mIvQQ = mainView.findViewById(R.id.iv_login_qq);
        mIvSina = mainView.findViewById(R.id.iv_login_sina);
        mIvMobile = mainView.findViewById(R.id.iv_login_mobile);
        mTvState = mainView.findViewById(R.id.tv_read_allow_item);
        mIvQQ.setOnClickListener(this);
        mIvSina.setOnClickListener(this);
        mIvMobile.setOnClickListener(this);
        mTvState.setOnClickListener(this);
    }

    /**
     * Closes the host activity when the back stack is empty, otherwise pops only the top entry.
     */
    public void finish() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            getActivity().finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClick(View v) {
        if (mBeLoading) return;
        switch (v.getId()) {
            case R.id.tv_read_allow_item:
                if (mListener != null) {
                    mListener.sendEmptyMessage(201);
                }
                break;
            case R.id.iv_login_qq:// qq登录
                // A new Tencent instance is created on each tap and replaces the previous one, so
                // qqComplete works with the latest instance.
                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
                // 先注销再登录
                mTencent.logout(getActivity());
                // Logging out just above clears the stored session, which lets this check start a
                // fresh login.
                if (!mTencent.isSessionValid()) {
                    mTencent.login(getActivity(), "all", loginListener);
                }
                if (mListener != null) {
                    // Sent as soon as login is requested, not when it finishes; the outcome
                    // arrives later through loginListener.
                    mListener.sendEmptyMessage(100);
                }
                UMUtils.markClickEvent(getActivity(), "1_qqsignin_2");
                break;
            case R.id.iv_login_sina: // sina登录
                // Unlike the QQ branch, this branch sends 100 before authorization starts.
                mListener.sendEmptyMessage(100);
                // The app key, redirect URL and scope "all" passed here must match the ones
                // registered for the Weibo app.
                AuthInfo mAuthInfo = new AuthInfo(getActivity(), "YOUR_WEIBO_APP_KEY", "http://www.sharesdk.cn", "all");
                mSsoHandler = new SsoHandler(getActivity(), mAuthInfo);
                mSsoHandler.authorize(new AuthListener());
                break;
            case R.id.iv_login_mobile:// 用户名与密码登录
                if (mListener != null) {
                    mListener.sendEmptyMessage(200);
                }
                break;
        }
    }

    /**
     * Receives the result of Tencent.login; only a non-empty JSON response goes on to qqComplete.
     */
    IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // 登录授权完成

            if (response == null && getActivity()!=null) {
                Toast.makeText(getActivity(), "登陆失败", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // An empty object is treated the same as a null response and produces only a
                // toast, with no message sent.
                JSONObject jsonResponse = (JSONObject) response;
                if (jsonResponse.length() == 0 && getActivity()!=null) {
                    Toast.makeText(getActivity(), "登录失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                qqComplete(jsonResponse);
            }
        }

        // Shows the SDK's error detail and sends 101, so the host can leave its loading state.
        public void onError(UiError e) {
            if (getActivity()!=null) {
                Toast.makeText(getActivity(), e.errorDetail, Toast.LENGTH_SHORT).show();
            }
            if (mListener != null) {
                mListener.sendEmptyMessage(101);
            }
        }

        public void onCancel() {
            if (mListener != null) {
                mListener.sendEmptyMessage(101);
            }
        }
    };

    /**
     * Reads access_token, expires_in and openid. If any key is missing, the JSONException is
     * logged and the session is left as it was.
     */
    private void qqComplete(JSONObject jsonObject) {
        android.util.Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
        try {
            final String token = jsonObject.getString("access_token");
            final String expires = jsonObject.getString("expires_in");
            final String uid = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(uid)) {
                // The token and openid are stored only when all three values are non-empty.
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(uid);
            }
        } catch (Exception e) {
            logger.e(e.toString());
        }

        // User info is requested only when the stored session is valid; otherwise nothing further
        // is sent.
        if (mTencent != null && mTencent.isSessionValid()) {

            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                }

                @Override
                public void onComplete(Object response) {
                    JSONObject json = (JSONObject) response;
                    try {
                        // The hasMessages check keeps a second 102 from being queued while one is
                        // still pending, for example after a repeated callback.
                        if (mListener != null && json != null && !mListener.hasMessages(102)) {
                            String imgUrl = (String) json.get("figureurl_qq_2");
                            String nickname = (String) json.get("nickname");
                            String qqgender = (String) json.get("gender");
                            // The gender flag is "1" for "男" or "m" and "0" for anything else, so
                            // "女" gives "0"; the array is "qq:" plus the openid, nickname, flag,
                            // figureurl_qq_2 and thToken.
                            mListener.obtainMessage(102, new String[]{"qq:" + mTencent.getOpenId(), nickname, (qqgender.equals("男")|| qqgender.equals("m"))?"1":"0",imgUrl, thToken}).sendToTarget();
                        }
                    } catch (JSONException e) {
                    }
                }
                @Override
                public void onCancel() {
                    mListener.sendEmptyMessage(101);
                }
            };
            // Uses the QQToken just set on mTencent, so it must run after setAccessToken and
            // setOpenId.
            UserInfo mInfo = new UserInfo(getActivity(), mTencent.getQQToken());
            mInfo.getUserInfo(listener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // mSsoHandler is null until Weibo has been tapped, and results from other requests are
        // ignored then.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 微博授权结果回调。
     */
    private class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // With a valid token, users/show is requested by GET with uid and access_token, and
            // the reply goes to mWbListener.
            if (mAccessToken.isSessionValid()) {
                String url = "https://api.weibo.com/2/users/show.json";
                WeiboParameters params = new WeiboParameters("YOUR_WEIBO_APP_KEY");
                params.put("uid", mAccessToken.getUid());
                params.put("access_token", mAccessToken.getToken());
                AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(getActivity());
                weiboRunner.requestAsync(url, params, "GET", mWbListener);
            } else {
                // An invalid token sends 101 and shows a toast.
                mListener.sendEmptyMessage(101);
                if(getActivity() != null)Toast.makeText(getActivity(), "授权失败", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            mListener.sendEmptyMessage(101);
            if(getActivity() != null)Toast.makeText(getActivity(), "已取消", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            mListener.sendEmptyMessage(101);
            if(getActivity() != null)Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * 微博 OpenAPI 回调接口。
     */
    private RequestListener mWbListener = new RequestListener() {
        @Override
        public void onComplete(String response) {        // response中有用户的信息
            if (!TextUtils.isEmpty(response)) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // Skips the message when a 102 is already queued, so only one profile result
                    // is delivered.
                    if (mListener != null && jo != null && !mListener.hasMessages(102)) {
                        String sngender = jo.getString("gender");
                        // Reads idstr, screen_name, gender and avatar_hd; a gender of "m" gives
                        // "1" and "f" gives "0", and the array matches the QQ layout with an "sn:"
                        // prefix.
                        mListener.obtainMessage(102, new String[]{"sn:" + jo.getString("idstr"), jo.getString("screen_name"), (sngender.equals("男")|| sngender.equals("m"))?"1":"0", jo.getString("avatar_hd"), thToken}).sendToTarget();
                    }
                } catch (Exception e) {
                    // Any parse error, including a missing field, sends 101.
                    mListener.sendEmptyMessage(101);
                    if(getActivity() != null)Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
                }
            } else {
                // An empty response body is reported as an authorization failure.
                mListener.sendEmptyMessage(101);
                if(getActivity() != null)Toast.makeText(getActivity(), "授权失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // A failed request sends 101 and shows a toast, as in AuthListener.
            mListener.sendEmptyMessage(101);
            if(getActivity() != null)Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();

        }
    };
}
