/*
 * Builds the theatre screen: a child container holding a StoryContainerFragment, a loading
 * indicator driven by AuthEvent, MainActivity's left and right menus, and a show-type catalogue
 * loaded from the server with a cached fallback. EventBus registration spans the fragment's life,
 * from onCreate to onDestroy. The broadcast receiver spans the view's life: onCreateView registers
 * it, hides both tabs, rebuilds the child fragments and starts RequestShowType. A "200" response
 * is cached under mainPageSave, and its first two show types go to ChannelSelectDataManager. A
 * TYPE_SET_STORY_PLAY ChannelSelectEvent then follows; any failure parses the cached text instead,
 * reaching the same steps when it too holds "200".
 */
package com.velrorix.ui.fragment.story;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.StoryShowTypeJsonBean;
import com.velrorix.R;
import com.velrorix.imservice.event.AuthEvent;
import com.velrorix.imservice.event.ChannelSelectEvent;
import com.velrorix.imservice.manager.http.ChannelSelectDataManager;
import com.velrorix.ui.activity.other.MainActivity;
import com.velrorix.ui.fragment.base.XYBaseFragment;
import com.velrorix.ui.widget.TabButtonE;
import com.velrorix.utils.ACache;
import com.velrorix.utils.UgcAnimationUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RootContainerFragment extends XYBaseFragment implements View.OnClickListener {

    @InjectView(R.id.iv_top_pop)
    ImageView iv_top_pop;
    @InjectView(R.id.tab1_storycontainer)
    TabButtonE tab1;
    @InjectView(R.id.tab2_storycontainer)
    TabButtonE tab2;

    private View view;
    private Fragment curFragment;
    private FragmentManager fragmentManager;
    private MyReceiver myReceiver;
    private View mLoading;


    private List<TabButtonE> tablist = new ArrayList<>();
    private String[] titles;
    private Fragment storyContainerFragment;
    private List<Fragment> mFragmentList = new ArrayList<>();
    private List<StoryShowTypeJsonBean.ShowtypeEntity> list_showtype = new ArrayList<>();
    private String loginId;
    /**
     * Created when the fragment is constructed, so it runs on that thread's looper. handleMessage
     * ignores the message and always posts a TYPE_SET_STORY_PLAY event; the network success path
     * reaches EventBus only through it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ChannelSelectEvent channelSelectEvent = new ChannelSelectEvent();
            channelSelectEvent.eventType = ChannelSelectEvent.Event.TYPE_SET_STORY_PLAY;
            EventBus.getDefault().post(channelSelectEvent);
        }

    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists, so an AuthEvent can arrive while mLoading is still
        // null, which onEventMainThread checks for.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_base_world, null);
        ButterKnife.inject(this, view);
        loginId = LoginManager.getInstance().getLoginUid(getActivity());
        // Undone in onDestroyView, so the receiver is registered once per created view.
        registerBroadCast();
        initTabs();
        initView();
        RequestShowType();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    private void initView() {
        aCache = ACache.get(getActivity());
        fragmentManager = getChildFragmentManager();
        //避免多次add的bug
        List<Fragment> fragmentList = fragmentManager.getFragments();
        // getFragments can return null when the child manager holds nothing. After a view is
        // recreated the manager still holds the earlier StoryContainerFragment, so every child is
        // removed, each in its own commit, before the fresh one is added below.
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                fragmentManager.beginTransaction().remove(fragment).commit();
            }
        }

        // A new container fragment on each view build. mFragmentList is cleared so index 0 always
        // refers to it, and curFragment starts at it so changeFra hides the right one.
        storyContainerFragment = new StoryContainerFragment();
        mFragmentList.clear();
        mFragmentList.add(storyContainerFragment);
        fragmentManager.beginTransaction().add(R.id.linear_storycontainer, storyContainerFragment).show(storyContainerFragment).commit();
        curFragment = storyContainerFragment;

        iv_top_pop.setOnClickListener(this);
        view.findViewById(R.id.iv_top_left).setOnClickListener(this);
        mLoading = view.findViewById(R.id.pb_default_loading);
    }

    private void RequestShowType() {
        ClientManager.getInstance().get("http://app.example/api/v3/drama/typeShow", new ClientManager.ClientResponse<StoryShowTypeJsonBean>() {
            @Override
            public Type getType() {
                return StoryShowTypeJsonBean.class;
            }

            @Override
            public void onSucess(StoryShowTypeJsonBean result) {
                if (result != null) {
                    if (result.getResult().equals("200")) {
                        saveShareData(result.toString());
                        list_showtype = result.getShowtype();
                        // Needs at least two show types: the nodes of index 0 go in under key "0",
                        // those of index 1 under key "1". The cache is written before this step.
                        ChannelSelectDataManager.getInstance().setListAll(list_showtype.get(0).getNodes(), "0");
                        ChannelSelectDataManager.getInstance().setListAll(list_showtype.get(1).getNodes(), "1");
                        // The message contents are unused; only the arrival of the message matters
                        // to mHandler.
                        mHandler.sendEmptyMessage(0);
                    } else {
                        getShareSavedData();
                    }
                } else {
                    getShareSavedData();
                }
            }

            @Override
            public void onError(int code, String result) {
                // Error codes and IO failures fall back to the cache, like a null or non-200
                // result.
                getShareSavedData();
            }

            @Override
            public void onFailed(Request request, IOException e) {
                getShareSavedData();
            }
        });
    }

    private void onReceiveShowType(String totalData) {
        // Any exception from parsing or from the steps below lands in the empty catch, so the
        // steps after the throwing one, including the event post, are skipped.
        try {
            Gson gson = new Gson();
            StoryShowTypeJsonBean storyShowTypeJsonBean = gson.fromJson(totalData, StoryShowTypeJsonBean.class);
            if (storyShowTypeJsonBean != null && storyShowTypeJsonBean.getResult().equals("200")) {
                saveShareData(totalData);
                list_showtype = storyShowTypeJsonBean.getShowtype();
                // The cached copy is the same response, indexed as on the network path.
                ChannelSelectDataManager.getInstance().setListAll(list_showtype.get(0).getNodes(), "0");
                ChannelSelectDataManager.getInstance().setListAll(list_showtype.get(1).getNodes(), "1");
                ChannelSelectEvent channelSelectEvent = new ChannelSelectEvent();
                channelSelectEvent.eventType = ChannelSelectEvent.Event.TYPE_SET_STORY_PLAY;
                // Posted directly on the calling thread, unlike the network path, which goes
                // through mHandler.
                EventBus.getDefault().post(channelSelectEvent);
            } else {
                getShareSavedData();
            }
        } catch (Exception e) {

        }
    }

    private void registerBroadCast() {
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_refresh_recommand");
        getActivity().registerReceiver(myReceiver, filter);
    }

    private void initTabs() {
        titles = new String[]{getString(R.string.story), getString(R.string.selfplay)};
        // Both tabs start invisible, and titles holds the two localized labels without their being
        // set on the tabs here.
        tab1.setVisibility(View.INVISIBLE);
        tab2.setVisibility(View.INVISIBLE);
    }

    /**
     * Deselects every button in tablist, then selects the one at position; position must be a
     * valid index into tablist.
     */
    private void setTabStatus(int position) {
        for (int i = 0; i < tablist.size(); i++) {
            tablist.get(i).setButtonSelect(false);
        }
        tablist.get(position).setButtonSelect(true);
    }

    /**
     * Swaps the visible child in linear_storycontainer. The current one is hidden and the target
     * is added on first use or shown if already added. Skipping when to is already current avoids
     * hiding the fragment about to be shown. curFragment is updated so the next switch hides the
     * right one.
     */
    private void changeFra(Fragment to) {
        if (to != curFragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!to.isAdded()) {
                transaction.hide(curFragment).add(R.id.linear_storycontainer, to).commit();
            } else {
                transaction.hide(curFragment).show(to).commit();
            }
            curFragment = to;
        }
    }


    public void onEventMainThread(AuthEvent event) {

        // mLoading is only set in initView, while events can arrive from onCreate onward.
        if (mLoading == null) return;
        switch (event.eventType) {
            case TYPE_LOADIND:
                mLoading.setVisibility(View.VISIBLE);
                break;
            case TYPE_END:
                // INVISIBLE rather than GONE keeps the indicator's layout space.
                mLoading.setVisibility(View.INVISIBLE);
                break;
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches registerBroadCast in onCreateView; getActivity() must still return the host
        // here.
        getActivity().unregisterReceiver(myReceiver);
        ButterKnife.reset(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_left:
                ((MainActivity) getActivity()).showLeftMenu(v);
                break;
            case R.id.iv_top_pop:
                ((MainActivity) getActivity()).showRightMenu(v, mMenuListener);
                break;
            case R.id.tab1_storycontainer:
                setTabStatus(0);
                // Tab clicks select the button and swap the child by its index in mFragmentList.
                changeFra(mFragmentList.get(0));
                break;
            case R.id.tab2_storycontainer:
                setTabStatus(1);
                changeFra(mFragmentList.get(1));
                break;
        }
    }

    @Override
    public String getUmengMark() {
        return "WorldFragment(剧场)";
    }


    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("recommand_type");
            String showType = intent.getStringExtra("recommand_type_jump");
        }
    }

    private MainActivity.createMenuAction mMenuListener = new MainActivity.createMenuAction() {
        @Override
        public void onShow() {
            // Rotates iv_top_pop to -315 while the right menu shows and back to 0 on dismiss, both
            // with 300.
            iv_top_pop.startAnimation(UgcAnimationUtil.getRotateAnimation(0, -315, 300));
        }

        @Override
        public void onDissmiss() {
            iv_top_pop.startAnimation(UgcAnimationUtil.getRotateAnimation(-315, 0, 300));
        }
    };

    //----------------------------------------------分享数据-----------------------------
    private String mainPageSave = "mainPageSave";
    private ACache aCache;

    /**
     * Creates aCache on demand in case initView has not set it. The cached text is parsed only
     * when non-empty, so a missing entry posts no event, and exceptions from the read are
     * swallowed.
     */
    private void getShareSavedData() {
        if (aCache == null) {
            aCache = ACache.get(getActivity());
        }
        String totalData = null;
        try {
            totalData = aCache.getAsString(mainPageSave);
            if (!TextUtils.isEmpty(totalData)) {
                onReceiveShowType(totalData);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Writes the response text under mainPageSave, creating aCache on demand. A failed write is
     * ignored and the fresh result is still applied.
     */
    private void saveShareData(String totalData) {
        if (aCache == null) {
            aCache = ACache.get(getActivity());
        }
        try {
            aCache.put(mainPageSave, totalData);
        } catch (Exception e) {

        }
    }

}
