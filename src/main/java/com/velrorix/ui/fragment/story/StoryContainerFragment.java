/*
 * Hosts a ViewPager of StoryListFragment pages, one per channel in list_showDefault, together with
 * a channel strip and an expandable channel picker. Nothing is built until a TYPE_SET_STORY_PLAY
 * ChannelSelectEvent arrives. That event goes through mHandler to setData, which loads channels
 * from ChannelSelectDataManager and then builds the pages and the pager. Folding the picker after
 * a change reloads channels from DBInterface, rebuilds the pages and jumps to page 0. The pager's
 * scroll duration switches between 500 for animated moves and 0 for direct jumps.
 */
package com.velrorix.ui.fragment.story;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.velrorix.DB.DBInterface;
import com.velrorix.DB.entity.NodesEntity;
import com.velrorix.R;
import com.velrorix.imservice.event.ChannelSelectEvent;
import com.velrorix.imservice.manager.http.ChannelSelectDataManager;
import com.velrorix.ui.customview.ChannelSelectMore;
import com.velrorix.ui.customview.ChannelSelectScrollview;
import com.velrorix.ui.fragment.base.XYBaseFragment;
import com.velrorix.utils.ViewPagerScroller;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 剧集播放父界面，用于展示每个剧的list
 */
public class StoryContainerFragment extends XYBaseFragment implements ChannelSelectScrollview.ChannelSelectCallBack, View.OnClickListener {

    private View view;
    @InjectView(com.velrorix.R.id.viewpager_story_play_container)
    ViewPager viewPager;
    @InjectView(R.id.channelselect_view)
    ChannelSelectScrollview channelSelectScrollview;
    @InjectView(R.id.channelselect_view_more)
    ChannelSelectMore channelSelectMore;

    /**
     * True while the picker is expanded; mirrored into ChannelSelectDataManager on each toggle.
     */
    private boolean isUnFold;

    private MyAdapter adapter;
    private ImageView img_more;
    private TextView tv_title;

    /**
     * Pages read directly by MyAdapter; initFragmentList replaces them with new instances.
     */
    private List<android.support.v4.app.Fragment> mFragmentList = new ArrayList<>();
    /**
     * All story channels as returned by the manager; passed to the picker.
     */
    private List<NodesEntity> listShowType = new ArrayList<>();
    /**
     * Channels that get pages; both loaders fill it with only the last channel of their list.
     */
    private List<NodesEntity> list_showDefault = new ArrayList<>();
    private ViewPagerScroller viewPagerScroller;
    private DBInterface dbInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events can arrive while no view
        // exists; setData then returns early.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(ChannelSelectEvent event) {
        switch (event.eventType) {
            case TYPE_SET_STORY_PLAY:
                // setData is deferred through mHandler instead of running inside the event
                // callback.
                mHandler.sendEmptyMessage(0);
                break;
            case TYPE_HIDE_MORE:
                // Uses the same toggle as the more button, so it expands the picker if it is
                // currently folded.
                showOrHideSelectView();
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so ButterKnife injection and initRes run once per fragment instance.
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_story_play_container, null);
            ButterKnife.inject(this, view);
            initRes();
        }
        return view;
    }

    private void initRes() {
        img_more = (ImageView) channelSelectScrollview.getView(ChannelSelectScrollview.ViewType.TYPE_IMGMORE);
        tv_title = (TextView) channelSelectScrollview.getView(ChannelSelectScrollview.ViewType.TYPE_TEXTTILE);
        img_more.setOnClickListener(this);
        img_more.setVisibility(View.VISIBLE);
        dbInterface=DBInterface.instance();
        // The strip starts hidden; the more button and title are views taken from inside it.
        channelSelectScrollview.setVisibility(View.GONE);
    }

    private void setData() {
        if (view == null) return;
        listShowType = ChannelSelectDataManager.getInstance().getListStoryAll();
        // Channels are filtered with entity type "0", the same type setShowType later loads from
        // the database.
        ChannelSelectDataManager.getInstance().initListShow(listShowType, "0");
        list_showDefault.clear();
        List<NodesEntity> tempList = ChannelSelectDataManager.getInstance().getListStoryShow();
        // Requires a non-empty show list and keeps only its last element.
        list_showDefault.add(tempList.get(tempList.size() - 1));
        channelSelectScrollview.setDataList(list_showDefault, StoryContainerFragment.this, true);
        channelSelectMore.setData(listShowType, "0", true);
        // Pages must exist before the adapter is created, because the adapter reads mFragmentList
        // directly.
        initFragmentList();
        initViewpager();
    }


    private void setShowType() {
        if (dbInterface == null) {
            dbInterface = DBInterface.instance();
        }
        list_showDefault.clear();

        // Requires setData to have run first, since adapter is created there; also needs a
        // non-empty database result.
        List<NodesEntity> tempList = dbInterface.loadAllNodesEntityByEntityType("0");
        list_showDefault.add(tempList.get(tempList.size() - 1));
        channelSelectScrollview.setDataList(list_showDefault, StoryContainerFragment.this, true);
        initFragmentList();
        // The existing adapter is notified; getItemPosition returning POSITION_NONE makes it drop
        // and rebuild every page.
        adapter.notifyDataSetChanged();
    }

    private void initViewpager() {
        adapter = new MyAdapter(StoryContainerFragment.this);
        viewPagerScroller = new ViewPagerScroller(viewPager.getContext(), new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // Computes (x-1)^5 + 1, an ease-out curve; e.g. input 0.5 gives t = -0.5 and
                // result 0.96875, so most of the movement happens early.
                float t = input - 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        });
        viewPagerScroller.setScrollDuration(500);
        viewPagerScroller.initViewPagerScroll(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the channel strip in step with the page shown.
                channelSelectScrollview.scroll(position);

                // Restores the animated duration after setViewpager or a fold dropped it to 0 for
                // a jump.
                viewPagerScroller.setScrollDuration(500);
                viewPagerScroller.initViewPagerScroll(viewPager);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(adapter);
    }


    private void initFragmentList() {
        // Each page receives its channel id as the "type" argument, and a rebuild always creates
        // new fragment instances.
        if (listShowType == null) return;
        mFragmentList.clear();
        for (int i = 0; i < list_showDefault.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putString("type", list_showDefault.get(i).getId());
            StoryListFragment recommandListFragment = new StoryListFragment();
            recommandListFragment.setArguments(bundle);
            mFragmentList.add(recommandListFragment);
        }
    }

    @Override
    public void setViewpager(int position) {
        // A tap in the strip jumps with duration 0; onPageSelected sets 500 again afterwards.
        // Before the pager is set up, only setCurrentItem runs.
        if (viewPagerScroller != null) {
            viewPagerScroller.setScrollDuration(0);
            viewPagerScroller.initViewPagerScroll(viewPager);
        }
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {
        if (v == img_more) {
            showOrHideSelectView();
        }
    }


    public void showOrHideSelectView() {
        if (isUnFold) {
            //折叠
            isUnFold = false;
            ChannelSelectDataManager.getInstance().setIsUnfold(false);
            img_more.setSelected(false);
            // Only a changed selection triggers a rebuild; clearing the flag afterwards stops the
            // next fold from rebuilding again.
            if (channelSelectMore.getIsChanged()) {
                channelSelectMore.resetDbData();
                setShowType();
                viewPagerScroller.setScrollDuration(0);
                viewPagerScroller.initViewPagerScroll(viewPager);
                // The jump to the first page uses duration 0, so the rebuilt pager does not
                // animate.
                viewPager.setCurrentItem(0);
                channelSelectMore.setIsChanged(false);
            }
            tv_title.setVisibility(View.GONE);
            channelSelectMore.setVisibility(View.GONE);
        } else {
            //展开
            isUnFold = true;
            ChannelSelectDataManager.getInstance().setIsUnfold(true);
            channelSelectMore.setVisibility(View.VISIBLE);
            img_more.setSelected(true);
            tv_title.setVisibility(View.VISIBLE);
        }
    }


    class MyAdapter extends FragmentStatePagerAdapter {
        public MyAdapter(Fragment fragment) {
            // Uses the child fragment manager because the pages are nested inside this fragment.
            super(fragment.getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        // A rebuilt list replaces every page, so notifyDataSetChanged() shows the new channels.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Every message runs setData, whatever its what value.
            setData();
        }

    };

}
