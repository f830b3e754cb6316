/*
 * Lets the user bind a phone number by requesting an SMS code and then submitting the number and
 * the code. A Handler drives a once-per-second countdown on the code button, and times is the
 * counter it shares with the other methods. getCode starts the count at 60 after a successful
 * request, editing the phone field resets it, and bindPhone and onDestroyView stop it. mAsking and
 * times together keep getCode from sending a second request while one is pending or a countdown
 * runs. A successful bind goes out through sendAction with the bound number.
 */
package mmr.mmq.com.frags.frags.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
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

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.EventFragment;

import plugin.im.entity.entity.data.FragEvents;
import plugin.im.entity.entity.data.struct.BaseResult;
import libs.im.com.build.nwork.RequestConfig;

public class BindFragment extends EventFragment {
    private EditText ePhone, eCode;
    private TextView tCode;
    /**
     * Seconds left on the code countdown; 0 means idle, and the button then shows its normal
     * label.
     */
    private int times = 0;
    /** True while a code request waits for its answer. */
    private boolean mAsking = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_bind, null);
        initView(view, "绑定手机号");
        return view;
    }

    @Override
    protected void initView(View view, String title) {
        super.initView(view, title);
        ePhone = view.findViewById(R.id.et_phone);
        ePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit to the number cancels a running countdown. Pending ticks are dropped,
                // the counter is zeroed and one immediate message restores the normal label, so a
                // code can be requested for the new number at once.
                mHandler.removeMessages(1);
                times = 0;
                mHandler.sendEmptyMessage(1);
            }
        });

        eCode = view.findViewById(R.id.et_code);

        tCode = view.findViewById(R.id.tv_code);
        tCode.setOnClickListener(this);

        view.findViewById(R.id.tv_bind_btn).setOnClickListener(this);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message shows the current count, decrements it and schedules the next tick one
            // second later. Starting from 60 this shows 60, 59 … 1; on the 61st message times is
            // 0, the normal label returns and no further tick is scheduled.
            if (times == 0) {
                tCode.setText("获取验证码");
            } else {
                tCode.setText("（等待" + times-- + "s）");
                sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_code) {
            getCode();
        } else if (view.getId() == R.id.tv_bind_btn) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard opened for the code field before the bind request is checked and
            // sent.
            imm.hideSoftInputFromWindow(eCode.getWindowToken(), 0); // hide

            bindPhone();
        }
    }

    private void getCode() {
        // An 11-character number is required, and no request is sent while a countdown is running
        // or while an earlier request waits for its answer.
        if (ePhone.getText().length() != 11 || times != 0 || mAsking) {
            return;
        }

        // The flag is set before the request and cleared in both callbacks, so a failed request
        // does not leave the button blocked.
        mAsking = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", ePhone.getText().toString());
        HttpUtils.post(RequestConfig.Url_Code, new ResultCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response) {
                mAsking = false;
                if (response.isRequestOk()) {
                    // The countdown and toast run only while the fragment is attached; a reply
                    // that arrives after the page is gone just clears mAsking.
                    if (mHandler != null && getActivity() != null) {
                        times = 60;
                        mHandler.sendEmptyMessage(1);
                        Toast.makeText(getActivity(), "短信已经发送", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                mAsking = false;
                super.onFailure(e);
            }
        }, params);
    }

    private void bindPhone() {
        if (ePhone.getText().length() != 11) {
            Toast.makeText(getActivity(), "请正确填写手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // The code must be exactly 4 characters, just as the number must be exactly 11; the
        // content is not checked further here.
        if (eCode.getText().length() != 4) {
            Toast.makeText(getActivity(), "请正确填写验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("phone", ePhone.getText().toString());
        params.put("code", eCode.getText().toString());
        HttpUtils.post(RequestConfig.Url_Bind, new ResultCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response) {
                if (response.isRequestOk() && mHandler != null) {
                    sendAction(FragEvents.Action_Bind, ePhone.getText().toString());
                    // Drops pending ticks, so the countdown stops once the bind succeeds.
                    mHandler.removeMessages(1);
                } else if (getActivity() != null) {
                    // On a rejected bind, the server's error text is shown if the fragment is
                    // still attached.
                    Toast.makeText(getActivity(), response.getErr(), Toast.LENGTH_SHORT).show();
                }
            }
        }, params);
    }

    @Override
    public void onDestroyView() {
        // The countdown ends with the page; a new view starts with the normal label.
        mHandler.removeMessages(1);
        times = 0;
        super.onDestroyView();
    }
}
