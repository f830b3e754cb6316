/*
 * Reuses the purchase screen for VIP sign-up with its own layout, a three-page ad set, four
 * coloured perk lines and different order codes. initView runs the parent setup first, which keeps
 * the rotation handler, tab-dot listener and click wiring, and then overwrites the adapter and
 * info text.
 */
package mmr.mmq.com.frags.frags.pay;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import making.mf.com.mmlib.R;

import mmr.mmq.com.adapter.adapter.AdAdapter;

import plugin.im.entity.entity.data.FragEvents;

public class VipFragment extends PresentFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_uservip, null);
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        // Must run first: the parent assigns mViewPager and mInfo, which the lines below reuse.
        super.initView(view);
        AdAdapter adAdapter = new AdAdapter(getActivity());
        adAdapter.setData(new String[]{"成为VIP就可以随时查看我的动态咯，好害羞！", "我的私照让你尽收眼底，可不许发给别人看哦！", "可以与我深夜漫聊，更有海量美女等你撩！"}, new int[]{R.drawable.ic_ad_2, R.drawable.ic_ad_3, R.drawable.ic_ad_4});
        // Replaces the parent's two-page adapter; the page-change listener stays attached, so
        // rotation and dot selection still apply.
        mViewPager.setAdapter(adAdapter);

        // setText replaces the parent's perk line, then each later line is appended after a
        // newline; in every line, indexes 0 to 6 are the "[特权0N]" tag that gets coloured.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("[特权01]VIP用户解锁聊天人数限制");
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#fff63a6a")), 0, 6, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        mInfo.setText(spannableStringBuilder);

        SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder("[特权02]VIP用户可查看异性相册");
        spannableStringBuilder2.setSpan(new ForegroundColorSpan(Color.parseColor("#fff63a6a")), 0, 6, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        mInfo.append("\n");
        mInfo.append(spannableStringBuilder2);

        SpannableStringBuilder spannableStringBuilder3 = new SpannableStringBuilder("[特权03]VIP用户可查看异性联系方式");
        spannableStringBuilder3.setSpan(new ForegroundColorSpan(Color.parseColor("#fff63a6a")), 0, 6, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        mInfo.append("\n");
        mInfo.append(spannableStringBuilder3);

        SpannableStringBuilder spannableStringBuilder4 = new SpannableStringBuilder("[特权04]VIP用户获得更多推送曝光机会");
        spannableStringBuilder4.setSpan(new ForegroundColorSpan(Color.parseColor("#fff63a6a")), 0, 6, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        mInfo.append("\n");
        mInfo.append(spannableStringBuilder4);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_pay_0) {
            sendAction(FragEvents.Flag_Order, "4");
        } else if (v.getId() == R.id.tv_pay_1) {
            sendAction(FragEvents.Flag_Order, "5");
        } else if (v.getId() == R.id.tv_pay_2) {
            sendAction(FragEvents.Flag_Order, "6");
        } else if (v.getId() == R.id.tv_pay_server) {
            sendEvent(FragEvents.FLag_Server);
        }
    }
}
