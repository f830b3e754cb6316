/*
 * Sets or resets a login password after the phone number is confirmed with an SMS code. setPhone
 * and setTitle must be called before onCreateView. Only the reset title shows a phone field, whose
 * text keeps mPhone up to date. Requesting a code starts a 60-second countdown driven by mHandler,
 * and no new request can start while it runs. On a successful reset the password is stored and the
 * screen closes.
 */
package mmr.mmq.com.frags.frags.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.ResultCallback;
import libs.im.com.build.utils.AbSharedUtil;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.EventFragment;

import plugin.im.entity.entity.data.struct.BaseResult;
import libs.im.com.build.nwork.RequestConfig;

public class PasswordFragment extends EventFragment {

    private EditText ePhone;
    private EditText eCode;
    private TextView tCode;
    private EditText ePwd;
    private EditText eRepeat;

    private String mPhone;

    /**
     * Seconds left before another code can be requested. 0 means no countdown is running.
     */
    private int times = 0;

    public void setPhone(String phone){
        mPhone = phone;
    }

    /**
     * Also selects the mode: only the reset title shows the phone input.
     */
    private String mTitle = "设置登录密码";
    public void setTitle(String title){
        mTitle = title;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_password,null);

        initView(view,mTitle);

        return view;
    }

    @Override
    protected void initView(View view, String title) {
        super.initView(view, title);

        eCode = (EditText) view.findViewById(R.id.et_code);
        tCode = (TextView) view.findViewById(R.id.tv_code);
        tCode.setOnClickListener(this);
        ePwd = (EditText) view.findViewById(R.id.et_password);
        eRepeat = (EditText) view.findViewById(R.id.et_repeat);
        view.findViewById(R.id.tv_change_btn).setOnClickListener(this);

        if(TextUtils.equals(mTitle,"重置登录密码")) {
            view.findViewById(R.id.ll_user_phone).setVisibility(View.VISIBLE);
            ePhone = (EditText) view.findViewById(R.id.et_phone);
            if(!TextUtils.isEmpty(mPhone))
                ePhone.setText(mPhone);
            ePhone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // mPhone mirrors the field on every edit, so the length checks below see what
                    // was typed.
                    mPhone = editable.toString();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.tv_code){
            // The phone number is accepted when it has at least 11 characters.
            if(TextUtils.isEmpty(mPhone) || mPhone.length()<11){
                Toast.makeText(getActivity(),"请输入正确手机号",Toast.LENGTH_SHORT).show();
            } else if (times == 0) {
                getCode();
            }
        } else if(view.getId() == R.id.tv_change_btn){
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(eRepeat.getWindowToken(), 0); //强制隐藏键盘
            changePwd();
        }
    }

    /**
     * 获取验证码
     */
    private void getCode(){
        HashMap<String,String> params = new HashMap<>();
        params.put("phone",mPhone);
        HttpUtils.post(RequestConfig.Url_Code, new ResultCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response) {

            }
        },params);
        // The countdown starts as soon as the request is sent, without waiting for the server's
        // reply.
        times = 60;
        mHandler.sendEmptyMessage(1);
    }

    /**
     * 更改密码验证码
     */
    private void changePwd(){
        // Rules in order: phone of 11 or more characters, password of at least 6, code of exactly
        // 4, then the repeat must match. Only the first rule that fails is shown.
        if(TextUtils.isEmpty(mPhone) || mPhone.length()<11){
            Toast.makeText(getActivity(),"请输入正确手机号",Toast.LENGTH_SHORT).show();
        } else if(ePwd.getText().length()<6){
            Toast.makeText(getActivity(),"请正确填写密码",Toast.LENGTH_SHORT).show();
        } else if(eCode.getText().length()!=4){
            Toast.makeText(getActivity(),"请正确填写验证码",Toast.LENGTH_SHORT).show();
        } else if(!TextUtils.equals(ePwd.getText(),eRepeat.getText())){
            Toast.makeText(getActivity(),"请输入相同密码",Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String,String> params = new HashMap<>();
            params.put("phone",mPhone);
            params.put("code",eCode.getText().toString());
            params.put("password",ePwd.getText().toString());
            HttpUtils.post(RequestConfig.Url_Reset, new ResultCallback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult response) {
                    if(response.isRequestOk()){
                        // Kept even when the user has left the page; the rest is for the page.
                        AbSharedUtil.putString(ePwd.getContext(),"InfoPwd",ePwd.getText().toString());
                        if(getActivity()==null) return;
                        Toast.makeText(getActivity(),"密码设置成功",Toast.LENGTH_SHORT).show();
                        // Pops this fragment if it is on the back stack, and otherwise closes the
                        // host activity.
                        if(getFragmentManager().getBackStackEntryCount()>0)
                            getFragmentManager().popBackStack();
                        else getActivity().finish();
                        // Drops a pending countdown tick so the handler stops once the page is
                        // closed.
                        if(mHandler!=null) mHandler.removeMessages(1);
                    }
                }
            },params);
        }
    }

    /**
     * 定时器
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Each tick shows the current count, decrements it and schedules the next tick one
            // second later. Starting from 60, the label reads 60s down to 1s, and the tick after
            // that restores the button text.
            if(times == 0){
                tCode.setText("获取验证码");
            } else {
                tCode.setText("（等待"+(times--)+"s）");
                sendEmptyMessageDelayed(1,1000);
            }
        }
    };
}
