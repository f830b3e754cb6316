/*
 * Collects a login name and password and passes them to the host's Handler as message 102, which
 * carries a five-element String array. Other taps send fixed message codes (201, 202, 203) to the
 * same Handler, or pop the back stack. A Handler must be set through addStateListener for any
 * message to go out. While setLoading(true) is in effect, onClick ignores every tap. Views are
 * looked up on each onCreateView, so the fields point at the most recently inflated layout.
 */
package com.velrorix.ui.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velrorix.R;
import com.velrorix.utils.T;

/**
 * @description 用户名密码登录界面
 */
public class LoginMobileFragment extends Fragment implements View.OnClickListener {
    // UI
    private View mainView, mTvState, mLogin, mRegist, mForget;
    private EditText mEtPhone, mEtPassword;
    // Data
    private boolean mBeLoading = false;
    // Listener
    private Handler mListener; // 界面状态改变的回调

    /**
     * Keeps a single Handler, and a later call replaces the earlier one; with none set, every
     * message in onClick is dropped silently.
     */
    public void addStateListener(Handler listener) {
        this.mListener = listener;
    }

    public void setLoading(boolean beLoading) {
        this.mBeLoading = beLoading;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_login_mobile, container, false);
        initViews();
        return mainView;
    }

    private void initViews() {
        mTvState = mainView.findViewById(R.id.tv_read_allow_item);
        mLogin = mainView.findViewById(R.id.tv_login_btn);
        mRegist = mainView.findViewById(R.id.tv_regist_btn);
        mForget = mainView.findViewById(R.id.tv_forget_btn);
        mEtPhone = (EditText) mainView.findViewById(R.id.et_login_name);
        mEtPassword = (EditText) mainView.findViewById(R.id.et_login_password);
        mLogin.setOnClickListener(this);
        mRegist.setOnClickListener(this);
        mForget.setOnClickListener(this);
        mTvState.setOnClickListener(this);
        mainView.findViewById(R.id.iv_login_back).setOnClickListener(this);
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
        // Blocks every tap, including back, while a login is in progress.
        if (mBeLoading) return;
        String loginName, password;
        switch (v.getId()) {
            case R.id.tv_read_allow_item:
                if (mListener != null) {
                    mListener.sendEmptyMessage(201);
                }
                break;
            case R.id.tv_regist_btn: // 注册
                if (mListener != null) {
                    mListener.sendEmptyMessage(203);
                }
                break;
            case R.id.tv_forget_btn:// 忘记密码
                if (mListener != null) {
                    mListener.sendEmptyMessage(202);
                }
                break;
            case R.id.tv_login_btn:// 登录
                loginName = mEtPhone.getText().toString();
                password = mEtPassword.getText().toString();
                // The emptiness check runs before trimming, so a name of "  " passes here and is
                // sent as an empty string after trim.
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(loginName)) {
                    T.showShort(getActivity(), "输入不能为空");
                    return;
                }
                loginName = loginName.trim();
                password = password.trim();
                if (mListener != null) {
                    // Array layout: "mb:" plus the trimmed name, an empty string, "0", an empty
                    // string, then the password; the name " 138 " becomes "mb:138".
                    mListener.obtainMessage(102,
                            new String[]{"mb:" + loginName, "", "0", "", password})
                            .sendToTarget();
                }
                break;
            case R.id.iv_login_back:// 返回
                // Pops unconditionally, unlike finish, which closes the activity when the back
                // stack is empty.
                getFragmentManager().popBackStack();
                break;
        }
    }
}
