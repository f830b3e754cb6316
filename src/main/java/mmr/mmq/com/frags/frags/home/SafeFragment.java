/*
 * Account-security screen that lets the user choose whether their phone number and WeChat ID are
 * shown, edit the WeChat ID, and open the bind-phone and password flows through fragment events.
 * On start it fetches the two visibility flags from the server and paints them into two rows. Taps
 * flip the flags locally and set bChange, and onPause posts the flags back only when something
 * changed. The WeChat ID is edited in a dialog and posted to a separate endpoint.
 */
package mmr.mmq.com.frags.frags.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.HashMap;

import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.ResultCallback;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.DialogFragment;

import plugin.im.entity.entity.data.FragEvents;
import plugin.im.entity.entity.data.struct.BaseResult;
import plugin.im.entity.entity.data.struct.ShowResult;
import libs.im.com.build.nwork.RequestConfig;

public class SafeFragment extends DialogFragment {
    /**
     * Local copies of the server's visibility flags; bChange marks that at least one flag was
     * toggled since the last save, so onPause knows whether to post.
     */
    private boolean showPhone = false, showWechat = false, bChange = false;
    /**
     * Current WeChat ID and bound phone, set from outside through setInfo and, for the WeChat ID,
     * from the edit dialog; bPhone decides whether the password row may be opened.
     */
    private String bWeixin, bPhone;
    private LinearLayout llPhone, llWeixin;
    /**
     * Created without a Looper argument, so it handles messages on the thread that builds the
     * fragment; any message, whatever its what value, repaints both rows from the current flags.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showPhone();
            showWeixin();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_safe, null);
        initView(view, "账号安全");
        return view;
    }

    @Override
    protected void initView(View view, String title) {
        super.initView(view, title);
        view.findViewById(R.id.ll_set_phone).setOnClickListener(this);
        view.findViewById(R.id.ll_set_weixin).setOnClickListener(this);
        view.findViewById(R.id.ll_secrect_password).setOnClickListener(this);
        llPhone = (LinearLayout) view.findViewById(R.id.ll_secrect_phone);
        llPhone.setOnClickListener(this);
        llWeixin = (LinearLayout) view.findViewById(R.id.ll_secrect_weixin);
        llWeixin.setOnClickListener(this);
        // The fetch is asynchronous, so the rows are painted now from the default false flags and
        // repainted by mHandler once the server values arrive.
        getShowInfo();
        showPhone();
        showWeixin();
    }

    /**
     * Empty or null arguments are ignored, so a call that passes only one value keeps the other
     * value from an earlier call.
     */
    public void setInfo(String wx, String phone) {
        if (!TextUtils.isEmpty(wx)) bWeixin = wx;
        if (!TextUtils.isEmpty(phone)) bPhone = phone;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause covers every way of leaving the screen; when nothing was toggled since
        // the last save, no request is sent.
        if (bChange) saveShowInfo();
    }

    /**
     * Each row holds a pair of children: child 0 is selected when the value is shown and child 1
     * when it is hidden, so exactly one of the two is selected; the row needs at least two
     * children.
     */
    private void showPhone() {
        llPhone.getChildAt(0).setSelected(showPhone);
        llPhone.getChildAt(1).setSelected(!showPhone);
    }

    private void showWeixin() {
        llWeixin.getChildAt(0).setSelected(showWechat);
        llWeixin.getChildAt(1).setSelected(!showWechat);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_set_phone) {
            sendEvent(FragEvents.Flag_Bind);
        } else if (view.getId() == R.id.ll_secrect_phone) {
            showPhone = !showPhone;
            bChange = true;
            showPhone();
        } else if (view.getId() == R.id.ll_set_weixin) {
            alertEdit();
        } else if (view.getId() == R.id.ll_secrect_weixin) {
            showWechat = !showWechat;
            bChange = true;
            showWeixin();
        } else if (view.getId() == R.id.ll_secrect_password) {
            // A password can only be set once a phone is bound, so without bPhone the user gets a
            // hint and is sent to the bind flow instead.
            if (!TextUtils.isEmpty(bPhone)) {
                sendEvent(FragEvents.Flag_Pwd);
            } else {
                Toast.makeText(getActivity(), "设置密码，请先绑定您的手机号", Toast.LENGTH_SHORT).show();
                sendEvent(FragEvents.Flag_Bind);
            }
        }
    }

    /**
     * Opens the inherited edit dialog prefilled with the current WeChat ID; on confirm the entered
     * text replaces bWeixin before the save, so an empty entry clears bWeixin locally but sends no
     * request.
     */
    private void alertEdit() {
        showEdit(bWeixin, "填写微信号", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                bWeixin = getEditContent();
                saveWechatInfo();
            }
        });
    }

    /**
     * Only a response that reports success updates the flags, otherwise the defaults stay; the
     * repaint is posted through mHandler 300 ms later instead of touching the views inside the
     * callback.
     */
    private void getShowInfo() {
        String url = RequestConfig.Url_Show_G;
        HttpUtils.get(url, new ResultCallback<ShowResult>() {
            @Override
            public void onSuccess(ShowResult response) {
                if (response.isRequestOk()) {
                    showPhone = response.showPhone();
                    showWechat = response.showWechat();
                    if (mHandler != null) mHandler.sendEmptyMessageDelayed(0, 300);
                }
            }
        });
    }

    /**
     * Posts to the same URL that getShowInfo reads and encodes each flag as "1" or "0"; for
     * example, phone shown and WeChat hidden gives phone_status=1 and wechat_status=0.
     */
    private void saveShowInfo() {
        String url = RequestConfig.Url_Show_G;
        HashMap<String, String> params = new HashMap<>();
        params.put("phone_status", showPhone ? "1" : "0");
        params.put("wechat_status", showWechat ? "1" : "0");
        // Sent once: a later pause sends only a new change.
        bChange = false;
        HttpUtils.post(url, new ResultCallback<ShowResult>() {
            @Override
            public void onSuccess(ShowResult response) {
                // The screen is closed only after a successful save, and only while it is still
                // visible and its state not yet saved.
                if (response.isRequestOk() && isVisible() && !getFragmentManager().isStateSaved()) {
                    getFragmentManager().popBackStack();
                }
            }
        }, params);
    }

    /**
     * Skips the request when bWeixin is empty. On success it clears the user model's ready flag
     * through setInfoReady(false), and toasts are shown only while the fragment is still attached
     * to an activity.
     */
    private void saveWechatInfo() {
        if (!TextUtils.isEmpty(bWeixin)) {
            String url = RequestConfig.Url_Info_M;
            HashMap<String, String> params = new HashMap<>();
            params.put("wechat", bWeixin);
            HttpUtils.post(url, new ResultCallback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult response) {
                    if (response.isRequestOk()) {
                        if (getActivity() != null) Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
                        mUserModel.setInfoReady(false);
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), response.getErr(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                }
            }, params);
        }
    }
}
