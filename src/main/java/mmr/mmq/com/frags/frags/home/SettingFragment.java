/*
 * Settings screen that turns taps on its rows into fragment events, keeps two on/off switches for
 * notices and sound in shared preferences, shows a timed cache-clearing message, and guards
 * logout. The user entity is read from mUserModel when the view is created. At logout it is
 * checked for a bound phone, and setPhone updates that same object after binding.
 */
package mmr.mmq.com.frags.frags.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.Random;

import libs.im.com.build.utils.AbSharedUtil;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.EventFragment;

import plugin.im.entity.entity.data.FragEvents;
import plugin.im.entity.entity.data.entity.UserEntity;

public class SettingFragment extends EventFragment {
    /**
     * Toggle views whose selected state mirrors the SetNotice and SetSound preferences.
     */
    private View btnNoti, btnSound;

    /**
     * User entity from mUserModel, assigned in onCreateView right after initView; setPhone and the
     * logout check both rely on it.
     */
    private UserEntity mInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_set, null);
        initView(view, "设置");
        mInfo = mUserModel.getUserInfo();
        return view;
    }

    @Override
    protected void initView(View view, String title) {
        super.initView(view, title);
        view.findViewById(R.id.ll_set_notice).setOnClickListener(this);
        view.findViewById(R.id.ll_set_feedback).setOnClickListener(this);
        view.findViewById(R.id.ll_set_duty).setOnClickListener(this);
        view.findViewById(R.id.ll_set_info).setOnClickListener(this);
        view.findViewById(R.id.ll_set_about).setOnClickListener(this);
        view.findViewById(R.id.ll_set_server).setOnClickListener(this);
        view.findViewById(R.id.ll_set_clear).setOnClickListener(this);
        view.findViewById(R.id.ll_set_sound).setOnClickListener(this);
        view.findViewById(R.id.ll_set_active).setOnClickListener(this);
        view.findViewById(R.id.ll_set_rule).setOnClickListener(this);
        view.findViewById(R.id.tv_set_logout).setOnClickListener(this);
        btnNoti = view.findViewById(R.id.iv_set_notice);
        // Both switches default to on when the preference was never written.
        btnNoti.setSelected(AbSharedUtil.getBoolean(getActivity(), "SetNotice", true));
        btnSound = view.findViewById(R.id.iv_set_sound);
        btnSound.setSelected(AbSharedUtil.getBoolean(getActivity(), "SetSound", true));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_set_notice) {
            // Flips the view first and then stores its new state, so the view and the preference
            // hold the same value.
            btnNoti.setSelected(!btnNoti.isSelected());
            AbSharedUtil.putBoolean(getActivity(), "SetNotice", btnNoti.isSelected());
        } else if (view.getId() == R.id.ll_set_feedback) {
            sendEvent(FragEvents.Flag_Feedback);
        } else if (view.getId() == R.id.ll_set_duty) {
            sendEvent(FragEvents.Flag_Duty);
        } else if (view.getId() == R.id.ll_set_info) {
            sendEvent(FragEvents.Flag_Set);
        } else if (view.getId() == R.id.ll_set_about) {
            sendEvent(FragEvents.Flag_About);
        } else if (view.getId() == R.id.ll_set_server) {
            sendEvent(FragEvents.Flag_Online);
        } else if (view.getId() == R.id.ll_set_clear) {
            showLoading("清除缓存");
            // Posted on the tapped row with a delay of (nextInt(3) + 10) * 1100 ms, so a draw of
            // 0, 1 or 2 gives 11000, 12100 or 13200 ms.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopLoading();
                    // The user may have left the screen during the delay.
                    if (getActivity() != null) Toast.makeText(getActivity(), "缓存清理完毕", Toast.LENGTH_SHORT).show();
                }
            }, (new Random().nextInt(3) + 10) * 1100);
        } else if (view.getId() == R.id.ll_set_sound) {
            btnSound.setSelected(!btnSound.isSelected());
            AbSharedUtil.putBoolean(getActivity(), "SetSound", btnSound.isSelected());
        } else if (view.getId() == R.id.ll_set_active) {
            sendEvent(FragEvents.Flag_Active);
        } else if (view.getId() == R.id.ll_set_rule) {
            sendEvent(FragEvents.Flag_Rule);
        } else if (view.getId() == R.id.tv_set_logout) {
            // Logout is not sent when no phone is bound: the dialog's only button sends the bind
            // event, and the logout event goes out only when the entity has a phone.
            if (TextUtils.isEmpty(mInfo.getPhone())) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("您尚未绑定手机，退出登录将导致该账户无法登录，请先绑定手机")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                sendEvent(FragEvents.Flag_Bind);
                            }
                        }).show();
            } else {
                sendEvent(FragEvents.Action_Logout);
            }
        }
    }

    /**
     * Must run after onCreateView, because mInfo is assigned there; updating it lets a later
     * logout tap pass the phone check.
     */
    public void setPhone(String phone) {
        mInfo.setPhone(phone);
    }
}
