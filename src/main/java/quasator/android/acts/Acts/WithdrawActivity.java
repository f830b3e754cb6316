/*
 * Runs the red packet screen. It shows the gift page first and opens the withdraw page over it
 * when the gift page posts message 2019 to the handler. The withdraw page is built up front but
 * only added on that message.
 */
package quasator.android.acts.Acts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.pay.GiftFragment;
import mmr.mmq.com.frags.frags.pay.WithdrawFragment;

/**
 * The red packets of the Me tab: the daily draw, and from it the balance page.
 */
public class WithdrawActivity extends CheckPermissionsActivity {
    private FragmentManager mManager;
    private WithdrawFragment withdrawFragment;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2019) { //提现
                // The withdraw page goes into the same container as the gift page, under the tag
                // "withdraw".
                withdrawFragment.show(mManager, R.id.ll_user_main, "withdraw");
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_frags);
        mManager = getSupportFragmentManager();
        withdrawFragment = new WithdrawFragment();
        GiftFragment giftFragment = new GiftFragment();
        giftFragment.setListener(mHandler);
        mManager.beginTransaction().add(R.id.ll_user_main, giftFragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued messages are dropped, so a late 2019 cannot show a page after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
