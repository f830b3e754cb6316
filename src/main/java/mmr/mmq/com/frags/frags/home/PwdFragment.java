/*
 * Password-reset screen that asks for a verification code to be sent to the user's bound phone and
 * checks the new password fields. A Handler counts down 60 seconds after each request, showing the
 * remaining time on the code label. The shared counter times both drives that display and blocks
 * getCode from sending again until it is back at zero. changePwd checks the length and the repeat
 * match, showing a toast on the first check that fails.
 */
package mmr.mmq.com.frags.frags.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.ResultCallback;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.EventFragment;

import plugin.im.entity.entity.data.struct.BaseResult;
import libs.im.com.build.nwork.RequestConfig;

/**
 * 重设密码
 */

public class PwdFragment extends EventFragment {
    private EditText ePwd;
    private EditText eRepeat;
    private EditText eCode;
    private TextView tCode;
    private String mPhomeNum;
    /**
     * Seconds left in the countdown. Zero means idle, which lets getCode send a code.
     */
    private int times=0;
    /**
     * Each message shows the current count, then post-decrements it and reschedules itself a
     * second later. With times=60 the label shows 60, 59, and so on down to 1. The next message
     * finds zero and restores the label.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(times==0){
                tCode.setText("获取验证码");
            }else {
                tCode.setText("（等待" + times-- + "s）");
                sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.activity_user_password,null);
        initView(view,"设置密码");
        return view;
    }

    @Override
    protected void initView(View view, String text) {
        super.initView(view, text);
        ePwd=(EditText)view.findViewById(R.id.et_password);
        eRepeat=(EditText)view.findViewById(R.id.et_repeat);
        eCode=(EditText)view.findViewById(R.id.et_code);
        tCode=(TextView)view.findViewById(R.id.tv_code);
        tCode.setOnClickListener(this);
        view.findViewById(R.id.tv_change_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.tv_code){
            getCode();
        }else if(view.getId()==R.id.tv_change_btn){
            changePwd();
        }
    }

    private void getCode(){
        // The code goes to the user's bound phone. Nothing is sent and no countdown starts while
        // there is none, or while a countdown is running.
        mPhomeNum=mUserModel.getUserInfo().getPhone();
        if(!TextUtils.isEmpty(mPhomeNum)&&times==0){
            HashMap<String,String> params=new HashMap<>();
            params.put("phone",mPhomeNum);
            // The response is not examined. The countdown starts as soon as the request is posted,
            // whatever the result.
            HttpUtils.post(RequestConfig.Url_Code,new ResultCallback<BaseResult>(){
                @Override
                public void onSuccess(BaseResult response) {

                }

            },params);
            times=60;
            mHandler.sendEmptyMessage(1);
        }
    }

    private void changePwd(){
        // password must be 6 to 18 characters long
        if(ePwd.getText().length()<6||ePwd.getText().length()>18){
            Toast.makeText(getActivity(),"请按说明填写密码",Toast.LENGTH_SHORT).show();
        }else if(!TextUtils.equals(ePwd.getText(),eRepeat.getText())){
            Toast.makeText(getActivity(),"两次填写的密码不相同",Toast.LENGTH_SHORT).show();
        }
    }
}
