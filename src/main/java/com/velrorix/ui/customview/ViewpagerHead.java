/*
 * Builds the header shown above the recommendations list: a banner pager, a notice line and an
 * entry to one interactive story. mBanners feeds the pager's adapter, and setData refills it and
 * starts a timer on mHandler that advances the pager every four seconds until stopBannerRoll. A
 * touch listener on the pager disables the given SwipeRefreshLayout while a finger is down. Every
 * click, on a banner or on the entry, opens a story by id through IMUIHelper.
 */
package com.velrorix.ui.customview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrorix.JsonBean.Bannaers;
import com.velrorix.R;
import com.velrorix.utils.IMUIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommendations header: the banner pager (rolls every 4 s; a banner opens its story), the
 * notice line and the entry of the interactive story. While a banner is dragged the list's pull
 * to refresh is off.
 */
public class ViewpagerHead extends LinearLayout implements View.OnClickListener {
    private final ViewPager mPager;
    private final TextView mNotice, mAuth;
    /**
     * Shared with the adapter, which reads its pages from this list, so setData fills the list and
     * notifies the adapter together.
     */
    private final List<Bannaers> mBanners = new ArrayList<>();
    private final Handler mHandler = new Handler();
    private String mAuthStoryId;
    /**
     * Guards against posting a second timer, which would advance the pages twice as fast.
     */
    private boolean mRolling;

    private final Runnable mRoll = new Runnable() {
        @Override
        public void run() {
            // Wraps round: with three banners and page 2 showing, (2 + 1) % 3 = 0 goes back to the
            // first page. With zero or one banner nothing moves, but the timer keeps running.
            if (mBanners.size() > 1) mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mBanners.size());
            // Reposts itself, so the roll continues until stopBannerRoll removes it.
            mHandler.postDelayed(this, 4000);
        }
    };

    public ViewpagerHead(Context context, final SwipeRefreshLayout refreshLayout) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.layout_viewpager_head, this);
        mPager = (ViewPager) findViewById(R.id.vp_banner);
        mNotice = (TextView) findViewById(R.id.tv_head_notice);
        mAuth = (TextView) findViewById(R.id.tv_head_auth);
        mAuth.setOnClickListener(this);
        mPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Refresh is off for down and move events and comes back on at up or cancel, so a
                // sideways drag on a banner does not start a refresh.
                refreshLayout.setEnabled(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL);
                // Returning false leaves the event to the pager, so swiping still works.
                return false;
            }
        });
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mBanners.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(container.getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Every banner shows the same default image; its title becomes the content
                // description, and its story id becomes the tag that onClick reads.
                iv.setImageResource(R.drawable.banner_default);
                iv.setContentDescription(mBanners.get(position).getBanner_title());
                iv.setTag(mBanners.get(position).getStoryid());
                iv.setOnClickListener(ViewpagerHead.this);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager destroy and recreate every page on
                // notifyDataSetChanged, so a new banner list replaces all the old pages.
                return POSITION_NONE;
            }
        });
    }

    public void setPagerHeight(int height) {
        // Alters the existing layout params; the new height applies when the pager is next laid
        // out.
        mPager.getLayoutParams().height = height;
    }

    public void setData(List<Bannaers> list) {
        mBanners.clear();
        mBanners.addAll(list);
        mPager.getAdapter().notifyDataSetChanged();
        // Starts the timer only if it is not already running.
        startBannerRoll();
    }

    /** Shows the notice line unless it is blank. */
    public void setMessageShow(String content, String url) {
        // A null or whitespace-only notice hides the line; any other notice is shown trimmed.
        mNotice.setVisibility(content == null || content.trim().isEmpty() ? GONE : VISIBLE);
        mNotice.setText(content == null ? "" : content.trim());
    }

    /** The interactive story that the header's entry opens. */
    public void setAuthData(String storyId, String groupId) {
        mAuthStoryId = storyId;
        // The entry stays hidden until a story is set; a click opens the stored id.
        mAuth.setVisibility(VISIBLE);
    }

    public void startBannerRoll() {
        if (!mRolling) {
            mRolling = true;
            mHandler.postDelayed(mRoll, 4000);
        }
    }

    public void stopBannerRoll() {
        mRolling = false;
        // Removes any pending roll, which ends the self-reposting loop; startBannerRoll can start
        // it again.
        mHandler.removeCallbacks(mRoll);
    }

    @Override
    public void onClick(View v) {
        if (v == mAuth) {
            IMUIHelper.openStoryDetail(getContext(), mAuthStoryId);
        } else {
            IMUIHelper.openStoryDetail(getContext(), (String) v.getTag());
        }
    }
}
