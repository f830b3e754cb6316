/*
 * Shows the user's red-packet balance and blocks withdrawal below 30. initView sets the title,
 * binds the views and starts one balance request; the callback stores the amount in mBalance and
 * shows it. The click handler reads mBalance, so a tap before the response arrives sees the
 * starting value of 0 and gets the warning.
 */
package mmr.mmq.com.frags.frags.pay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.ResultCallback;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.EventFragment;

import plugin.im.entity.entity.data.struct.GiftResult;
import libs.im.com.build.nwork.RequestConfig;

public class WithdrawFragment extends EventFragment {
    private TextView tBalance, tWithdraw;
    /**
     * Holds the last fetched amount; it stays 0 until a successful response arrives, and a failed
     * request leaves it unchanged.
     */
    private float mBalance = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_withdraw, null);
        // The title string is passed to EventFragment's initView, which this class extends.
        initView(view, "我的红包");
        return view;
    }

    @Override
    protected void initView(View view, String title) {
        super.initView(view, title);
        tBalance = (TextView) view.findViewById(R.id.tv_with_balance);
        tWithdraw = (TextView) view.findViewById(R.id.tv_with_submit);
        tWithdraw.setOnClickListener(this);

        getBalance();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_with_submit) {
            // Written as a negation, so NaN also shows the toast; exactly 30 is enough.
            if (!(mBalance >= 30)) {
                Toast.makeText(getActivity(), "满30元才可以提现哦！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void getBalance() {
        HttpUtils.get(RequestConfig.Url_Gift_B, new ResultCallback<GiftResult>() {
            @Override
            public void onSuccess(GiftResult response) {
                // The callback can arrive after the fragment is detached; returning early avoids
                // building a Toast with a null activity.
                if (getActivity() == null) return; // the user left the screen
                if (response.isRequestOk()) {
                    mBalance = response.getMoney();
                    // The amount is shown with the 元 suffix, for example 12.5 shows as "12.5元".
                    tBalance.setText(response.getMoney() + "元");
                } else {
                    Toast.makeText(getActivity(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Failures go to ResultCallback's default handling; neither the balance nor the
                // text changes.
                super.onFailure(e);
            }
        });
    }
}
