/*
 * Shows a purchase screen with an auto-rotating ad pager, a coloured perk line and pay buttons
 * that turn taps into order or navigation events. onCreateView inflates the layout and calls
 * initView, which wires the pager, tab dots and click listeners. mHandler drives the rotation:
 * onResume queues the first advance, each page selection queues the next, and onPause cancels
 * whatever is pending. Subclasses reuse initView and onClick, and can swap the adapter or text
 * after calling super.
 */
package mmr.mmq.com.frags.frags.pay;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import making.mf.com.mmlib.R;

import mmr.mmq.com.adapter.adapter.AdAdapter;
import mmr.mmq.com.frags.frags.EventFragment;

import plugin.im.entity.entity.data.FragEvents;

public class PresentFragment extends EventFragment implements View.OnClickListener {
    protected TextView mVip;
    protected TextView mInfo;
    protected ViewPager mViewPager;
    private LinearLayout mTabList;
    private View mPay0, mPay1, mPay2, mServer;

    /**
     * Message 0 moves the pager one page forward; onPageSelected then queues the next message, so
     * the rotation keeps itself going until it is cancelled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_userpresent, null);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the rotation a second after the screen becomes visible; onPause removes it so the
        // pager does not advance while hidden.
        mHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeMessages(0);
    }

    /**
     * Protected so VipFragment can run this setup and then replace the adapter and info text;
     * fields assigned here are read by onClick and by the subclass.
     */
    protected void initView(View view) {
        mViewPager = (ViewPager) view.findViewById(R.id.vp_vip_top);
        AdAdapter adAdapter = new AdAdapter(getActivity());
        adAdapter.setData(new String[]{"快购买棒棒糖来看我的私房照片", "有了棒棒糖我的私房照你就能随便看了，好害羞！"}, new int[]{R.drawable.ic_ad_0, R.drawable.ic_ad_1});
        mViewPager.setAdapter(adAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Clears any pending advance before queueing a new one, so manual swipes and
                // auto-advances never stack up into faster rotation.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, 1800);
                // The page position is mapped onto the dot row by modulo; with 3 dots, position 4
                // gives 4 % 3 = 1, so only the second dot is selected.
                for (int i = 0; i < mTabList.getChildCount(); i++) {
                    mTabList.getChildAt(i).setSelected(i == position % mTabList.getChildCount());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Assigned after the listener is attached, but before any page can be selected, so
        // onPageSelected always finds it set.
        mTabList = (LinearLayout) view.findViewById(R.id.ll_bit_list);
        mPay0 = view.findViewById(R.id.tv_pay_0);
        mPay0.setOnClickListener(this);
        mPay1 = view.findViewById(R.id.tv_pay_1);
        mPay1.setOnClickListener(this);
        mPay2 = view.findViewById(R.id.tv_pay_2);
        mPay2.setOnClickListener(this);
        mServer = view.findViewById(R.id.tv_pay_server);
        mServer.setOnClickListener(this);
        mInfo = (TextView) view.findViewById(R.id.tv_pay_info);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("[棒棒糖特权] 购买棒棒糖可以与1位MM无限制聊天");
        // Characters 0 to 7 are the bracketed tag "[棒棒糖特权]"; only that prefix is coloured, and
        // INCLUSIVE_EXCLUSIVE makes text inserted at the start take the colour too.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#fff63a6a")), 0, 7, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        mInfo.setText(spannableStringBuilder);

        mVip = (TextView) view.findViewById(R.id.tv_pay_vip);
        // Only layouts that contain this view get the VIP link; when the view is missing, the text
        // and listener are skipped.
        if (mVip != null) {
            mVip.setOnClickListener(this);
            SpannableStringBuilder spannableStringBuilder1 = new SpannableStringBuilder("（需要解锁更多美女需要开通VIP）");
            // Indexes 13 to 16 cover exactly "VIP" in the bracketed sentence, so only that word
            // turns blue.
            spannableStringBuilder1.setSpan(new ForegroundColorSpan(Color.BLUE), 13, 16, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            mVip.setText(spannableStringBuilder1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_pay_0) {
            sendAction(FragEvents.Flag_Order, "2");
        } else if (v.getId() == R.id.tv_pay_1) {
            sendAction(FragEvents.Flag_Order, "3");
        } else if (v.getId() == R.id.tv_pay_2) {
            sendAction(FragEvents.Flag_Order, "1");
        } else if (v.getId() == R.id.tv_pay_vip) {
            sendEvent(FragEvents.Action_VIP);
        } else if (v.getId() == R.id.tv_pay_server) {
            sendEvent(FragEvents.FLag_Server);
        }
    }
}
