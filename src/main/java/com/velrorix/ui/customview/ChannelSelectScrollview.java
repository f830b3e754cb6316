package com.velrorix.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrorix.DB.entity.NodesEntity;
import com.velrorix.R;

import java.util.List;

/**
 * The theater's channel strip: one tab per channel; a tap turns the pager to that channel. The
 * "more" button and the panel title sit beside the strip in the screen's layout, so they stay
 * when the strip is hidden.
 */
public class ChannelSelectScrollview extends HorizontalScrollView {

    public enum ViewType {TYPE_IMGMORE, TYPE_TEXTTILE}

    public interface ChannelSelectCallBack {
        void setViewpager(int position);
    }

    private final LinearLayout mTabs;

    public ChannelSelectScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTabs = new LinearLayout(context);
        addView(mTabs);
    }

    public View getView(ViewType type) {
        return ((View) getParent()).findViewById(type == ViewType.TYPE_IMGMORE ? R.id.iv_channel_more : R.id.tv_channel_title);
    }

    public void setDataList(List<NodesEntity> list, final ChannelSelectCallBack callBack, boolean selectFirst) {
        mTabs.removeAllViews();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < list.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(list.get(i).getName());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            tab.setTextColor(getResources().getColorStateList(R.color.tab_text_e));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.setViewpager(position);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        if (selectFirst) scroll(0);
    }

    /** Marks the tab of the page shown and brings it into view. */
    public void scroll(int position) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            mTabs.getChildAt(i).setSelected(i == position);
        }
        if (position < mTabs.getChildCount()) {
            smoothScrollTo(mTabs.getChildAt(position).getLeft(), 0);
        }
    }
}
