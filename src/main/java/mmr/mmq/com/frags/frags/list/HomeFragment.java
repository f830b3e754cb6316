/*
 * Hosts two list pages in a ViewPager and keeps two title labels in step with the page shown. The
 * pager's adapter hands out the firstFragment and localFragment fields, and instantiateItem points
 * those fields back at whatever pages the child manager actually attaches. Each onStart posts a
 * message that waits until the first page is attached and then asks it to load its list, and
 * onStop cancels that wait. Picking the second page, by swiping or by tapping its title, reloads
 * that page's list every time.
 */
package mmr.mmq.com.frags.frags.list;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import libs.im.com.build.model.UserModel;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.DialogFragment;

/**
 * Two-tab pager: position 0 shows firstFragment and position 1 shows localFragment. Both are
 * created once per view, unless the child manager still holds the pages of an earlier view.
 */
public class HomeFragment extends DialogFragment implements View.OnClickListener {

    private TextView mTitle0;
    private TextView mTitle1;
    private ViewPager mViewPager;
    private FirstFragment firstFragment;
    private LocalFragment localFragment;
    /**
     * Message 0 runs a retry loop: while firstFragment is not yet attached it checks again every
     * 500 ms, and once attached it calls loadList a single time and stops rescheduling.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (firstFragment.isAdded()) {
                firstFragment.loadList();
            } else {
                // Clearing pending 0 messages before re-posting keeps at most one retry in the
                // queue, even if onStart posted another one meanwhile.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, 500);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root layout params are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.activity_userfee, null);
        initView(view);
        // mUserModel is not declared here, so this fills a field inherited from the parent class
        // with the UserModel singleton.
        mUserModel = UserModel.getInstance();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts one load of the first page per start; if the page is not attached yet, the
        // handler keeps retrying.
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops a retry loop that is still waiting, so no load is attempted while the fragment is
        // stopped.
        mHandler.removeMessages(0);
    }

    private void initView(View view) {
        mTitle0 = (TextView) view.findViewById(R.id.title_tv_0);
        mTitle0.setText("推荐");
        mTitle0.setOnClickListener(this);
        mTitle1 = (TextView) view.findViewById(R.id.title_tv_1);
        mTitle1.setVisibility(View.VISIBLE);
        mTitle1.setText("新人");
        // This starting state matches what onPageSelected sets for position 0: title 0 unselected
        // and title 1 selected.
        mTitle1.setSelected(true);
        mTitle1.setOnClickListener(this);
        firstFragment = new FirstFragment();
        localFragment = new LocalFragment();
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return firstFragment;
                } else {
                    return localFragment;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }

            // A recreated view gets the pages that the child manager kept, so the fields follow
            // them.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment page = (Fragment) super.instantiateItem(container, position);
                if (position == 0) {
                    firstFragment = (FirstFragment) page;
                } else {
                    localFragment = (LocalFragment) page;
                }
                return page;
            }
        };

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A title is marked selected when its page is not the one shown, so at position 1
                // title 0 is selected and title 1 is not.
                mTitle0.setSelected(position != 0);
                mTitle1.setSelected(position != 1);
                if (position == 1) {
                    // The second page reloads each time it is selected, while the first page loads
                    // only through the onStart handler.
                    localFragment.loadList();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_tv_0) {
            if (mViewPager.getCurrentItem() != 0) {
                mViewPager.setCurrentItem(0);
            }
        } else {
            if (mViewPager.getCurrentItem() != 1) {
                mViewPager.setCurrentItem(1);
            }
        }
    }
}
