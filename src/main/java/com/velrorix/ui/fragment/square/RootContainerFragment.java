/*
 * Builds the square screen: a ViewPager over child fragments, a sort-order dialog and a right-hand
 * popup menu. onCreateView binds views, registers with EventBus and builds the pager through
 * initView. onDestroyView undoes the binding and the registration, so both follow the view's
 * lifetime rather than the fragment's. Tab clicks, page swipes and a delayed SquareCommentEvent
 * all move the pager and record the position through setTabStatus. The sort dialog acts on
 * exFragment, the list page in the pager, and hiding the fragment puts that page back to the
 * "default" order and page 0.
 */
package com.velrorix.ui.fragment.square;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;
import com.velrorix.R;
import com.velrorix.imservice.event.SquareCommentEvent;
import com.velrorix.ui.activity.other.MainActivity;
import com.velrorix.ui.dialogs.OnDialogSelect;
import com.velrorix.ui.dialogs.SelectOrderDialog;
import com.velrorix.ui.fragment.base.XYBaseFragment;
import com.velrorix.ui.widget.TabButtonE;
import com.velrorix.utils.UgcAnimationUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RootContainerFragment extends XYBaseFragment implements View.OnClickListener {

    @InjectView(R.id.page)
    ViewPager page;
    @InjectView(R.id.iv_notice)
    ImageView iv_notice;
    @InjectView(R.id.iv_top_pop)
    ImageView iv_top_pop;
    @InjectView(R.id.tab1_storycontainer)
    TabButtonE tab1;
    @InjectView(R.id.tab2_storycontainer)
    TabButtonE tab2;


    // 当前选中的tab
    private int mCurPosition = 0;
    private SquareListFragment exFragment = new SquareListFragment();
    /**
     * Forwards the order string picked in SelectOrderDialog to exFragment. It reads the field when
     * called, not a captured instance, so it follows the reassignment in initView.
     */
    private OnDialogSelect mSelectListener = new OnDialogSelect() {
        @Override
        public void onSelect(String value) {
            exFragment.setOrder(value);
        }
    };
    private List<Fragment> mFragmentList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View localView = View.inflate(getActivity(), R.layout.fragment_base_square, null);
        ButterKnife.inject(this, localView);
        // Paired with unregister in onDestroyView, so a recreated view registers again only after
        // the old view has unregistered.
        EventBus.getDefault().register(this);
        initView();
        localView.findViewById(R.id.iv_top_pop).setOnClickListener(this);
        return localView;
    }

    private void initView() {
        iv_notice.setOnClickListener(this);
        iv_top_pop.setOnClickListener(this);
        // This replaces the instance made at field initialisation. mSelectListener and the
        // iv_notice dialog read the field, so they act on the fragment that is actually in the
        // pager. A recreated view keeps that page, which the child manager still holds.
        if (mFragmentList.isEmpty()) {
            exFragment = new SquareListFragment();
            mFragmentList.add(exFragment);
        }
        // The adapter keeps mFragmentList itself, so getCount is the list's size at each call.
        // getPageTitle indexes the two-entry titles array by the same position.
        FragmentAdapter mFragmentAdapter = new FragmentAdapter(this, mFragmentList, new String[]{"主题贴", "扩列墙"});
        page.setAdapter(mFragmentAdapter);
        page.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setTabStatus(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tab1.setTitle("主题贴");
        tab2.setTitle("扩列墙");
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        setTabStatus(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_notice:
                // Offers the three order keys and passes exFragment's current order to show; the
                // choice comes back through mSelectListener.
                SelectOrderDialog dialog = new SelectOrderDialog(getActivity());
                String[] arrays = new String[]{"default", "comment", "favor"};
                dialog.setParams(arrays, mSelectListener);
                dialog.show(exFragment.mCurrentOrder);
                break;
            case R.id.iv_top_pop:
                ((MainActivity) getActivity()).showRightMenu(v, mMenuListener);
                break;
            case R.id.tab1_storycontainer:
                setTabStatus(0);
                page.setCurrentItem(0);
                break;
            case R.id.tab2_storycontainer:
                setTabStatus(1);
                page.setCurrentItem(1);
                break;
        }
    }

    /**
     * Lets outside code open the same right menu as a click on iv_top_pop, anchored to that icon.
     */
    public void makeRightClick() {
        ((MainActivity) getActivity()).showRightMenu(iv_top_pop,mMenuListener);
    }
    /**
     * Uses the child fragment manager, so pages are children of this fragment rather than of the
     * activity.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
        List<Fragment> fragmentList = new ArrayList<>();
        String[] titles;

        public FragmentAdapter(Fragment fragment, List<Fragment> fragments, String[] titles) {
            super(fragment.getChildFragmentManager());
            // Keeps the caller's list, not a copy; the ArrayList from the field initialiser is
            // dropped.
            this.fragmentList = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    public String getUmengMark() {
        return "SquareRecruitingFragment(广场)";
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SquareRecruitingFragment(广场)");
    }

    private void setTabStatus(int position) {
        mCurPosition = position;
    }

    /**
     * EventBus delivers this on the main thread; only SWITCH_EXTEND is acted on.
     */
    public void onEventMainThread(SquareCommentEvent event) {

        switch (event.eventType) {
            case SWITCH_EXTEND:
                //延迟执行
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setTabStatus(1);
                        page.setCurrentItem(1);
                    }
                }, 1000);
                break;
        }
    }

    /**
     * Turns iv_top_pop from 0 to -315 when the menu shows and from -315 back to 0 on dismiss, both
     * with 300, so the icon ends where it began.
     */
    private MainActivity.createMenuAction mMenuListener = new MainActivity.createMenuAction() {
        @Override
        public void onShow() {
            iv_top_pop.startAnimation(UgcAnimationUtil.getRotateAnimation(0, -315, 300));
        }

        @Override
        public void onDissmiss() {
            iv_top_pop.startAnimation(UgcAnimationUtil.getRotateAnimation(-315, 0, 300));
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Acts only when hidden becomes true, so the next time the square is shown it starts from
        // the default order and page 0.
        if(hidden){
            if(exFragment!=null){
                exFragment.setOrder("default");
            }
            setTabStatus(0);
            page.setCurrentItem(0);
        }
    }
}
