/*
 * Builds a home screen that fetches a banner feed and a sectioned story feed asynchronously.
 * Banners go into a pager header above a list, and stories go into the list. Each successful parse
 * is written to ACache under its own key, and on a request error or an unexpected result code the
 * cached JSON is fed back through the same parse method, so network and cached data share one
 * path. isLoading stops a pull-to-refresh from starting another pair of requests while the list
 * request is still pending. AuthEvent posts on EventBus also show and hide the loading indicator.
 */
package com.velrorix.ui.fragment.story;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.Bannaers;
import com.velrorix.JsonBean.BannersJsonBean;
import com.velrorix.JsonBean.RecommandJsonBean;
import com.velrorix.R;
import com.velrorix.imservice.event.AuthEvent;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.other.MainActivity;
import com.velrorix.ui.adapter.SelectionAdapter;
import com.velrorix.ui.customview.ViewpagerHead;
import com.velrorix.ui.dialogs.RecommendDialog;
import com.velrorix.ui.fragment.base.XYBaseFragment;
import com.velrorix.utils.ACache;
import com.velrorix.utils.Logger;
import com.velrorix.utils.T;
import com.velrorix.utils.UgcAnimationUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐界面
 */
public class SelectionFragment extends XYBaseFragment implements View.OnClickListener {

    /**
     * Banners currently shown; cleared and refilled on each successful banner parse, then handed
     * to the pager header.
     */
    private List<Bannaers> bannersList = new ArrayList<>();
    /**
     * Stories from every section flattened into one list; the adapter was built with this list, so
     * it is refilled in place and never replaced.
     */
    private List<RecommandJsonBean.SelectedcontentsEntity.StorysEntity> list_total = new ArrayList<>();
    /**
     * One entry per non-empty section, recording where that section's stories start in list_total.
     */
    private List<RecommandEntity> list_recommand = new ArrayList<>();
    private View view, mLoading;
    private SelectionAdapter adapter;
    private ViewpagerHead viewpagerHead;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String uid;
    /**
     * Set by refresh and cleared when the list request finishes or fails; a pull while it is true
     * starts no requests.
     */
    private boolean isLoading;
    private View ivAdd;
    /**
     * May stay null if ACache.get throws in onActivityCreated, so each save and load method
     * fetches it again when needed.
     */
    private ACache aCache;
    /**
     * Cache key for the raw banner JSON; the list JSON uses the key below.
     */
    private String RecommandBanners = "RecommandBanners";
    private String RecommandLists = "RecommandLists";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unregistered only in onDestroy, so a recreated view finds this fragment registered.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // The inflated view is kept in a field, so a recreated fragment view returns the same
        // hierarchy and initView runs only once.
        if (null == view) {
            view = inflater.inflate(R.layout.fragment_recommand, null);
            initView();
        }
        return view;
    }

    /**
     * EventBus calls this on the main thread; TYPE_END uses INVISIBLE, so the indicator keeps its
     * layout space, and other event types are ignored.
     */
    public void onEventMainThread(AuthEvent event) {
        switch (event.eventType) {
            case TYPE_LOADIND:
                mLoading.setVisibility(View.VISIBLE);
                break;
            case TYPE_END:
                mLoading.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The header is built in initView, so before the first view is created there is nothing to
        // start or stop.
        if(viewpagerHead==null) {
            return;
        }
        // The decision uses isVisible() instead of the hidden argument.
        if(isVisible()){
            viewpagerHead.startBannerRoll();
        }else{
            viewpagerHead.stopBannerRoll();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            aCache = ACache.get(getActivity());
        } catch (Exception e) {
            Logger.getLogger(SelectionFragment.class).i(e.toString());
        }
        // Both requests start each time this runs, without checking or setting isLoading; the
        // spinner was already turned on in initView.
        ReqImgBanners();
        ReqListData();
        swipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.pink));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the rolling stops; the header object survives with the cached view and is reused.
        viewpagerHead.stopBannerRoll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        uid = LoginManager.getInstance().getLoginUid(getActivity());
        ListView listview = (ListView) view.findViewById(R.id.listview_recommand_fragment);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_recommand_fragment);
        // The spinner starts on because onActivityCreated loads data right away; the list
        // callbacks turn it off.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                refresh();
            }
        });

        viewpagerHead = new ViewpagerHead(getActivity(), swipeRefreshLayout);
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The banner height is three fifths of the screen width, e.g. 1080 px wide gives 648 px.
        viewpagerHead.setPagerHeight(metric.widthPixels * 3 / 5);
        listview.setFocusable(false);
        adapter = new SelectionAdapter(getActivity(), list_total);
        // The header is added before setAdapter; older ListView versions reject a header added
        // after an adapter is set.
        listview.addHeaderView(viewpagerHead);
        listview.setAdapter(adapter);
        ivAdd = view.findViewById(R.id.iv_top_pop);
        ivAdd.setOnClickListener(this);
        view.findViewById(R.id.iv_top_left).setOnClickListener(this);
        mLoading = view.findViewById(R.id.pb_default_loading);
    }

    private void refresh() {
        try {
            // A second pull while both requests are pending is ignored; any exception here is
            // swallowed.
            if (!isLoading) {
                isLoading = true;
                ReqImgBanners();
                ReqListData();
            }
        } catch (Exception e) {
        }
    }

    private void ReqImgBanners() {
        OkHttpClientManager.getAsyn("http://service.example/api/v2/home/banner", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                // 不使用返回内容，固定使用以下横幅数据
                String banners = "{\n" +
                        "\t\"bannaers\": [{\n" +
                        "\t\t\"storyid\": \"92319\",\n" +
                        "\t\t\"banner_title\": \"\",\n" +
                        "\t\t\"isselfstory\": \"0\",\n" +
                        "\t\t\"relation\": \"none\",\n" +
                        "\t\t\"isurl\": \"0\",\n" +
                        "\t\t\"url\": \"\",\n" +
                        "\t\t\"banner_portrait\": \"http://images.example/banners/banner.png\",\n" +
                        "\t\t\"id\": 131,\n" +
                        "\t\t\"type\": \"\"\n" +
                        "\t}],\n" +
                        "\t\"notice\": {\n" +
                        "\t\t\"url\": \"\",\n" +
                        "\t\t\"content\": \"       \"\n" +
                        "\t},\n" +
                        "\t\"result\": 1\n" +
                        "}";
                onRecentBannerDataReady(banners);
            }

            @Override
            public void onError(Request request, Exception e) {
                // If the fragment is detached, getActivity() is null and the toast throws; the
                // catch drops it, but the cached banners were already applied before that.
                try {
                    getSavedBanners();
                    T.show(getActivity().getApplicationContext(), R.string.network_err, Toast.LENGTH_LONG);
                } catch (Exception e1) {
                }
            }
        });

    }

    /**
     * 解析网络请求回来的数据
     */
    private void onRecentBannerDataReady(String bannerData) {
        try {
            BannersJsonBean jsonBean = new Gson().fromJson(bannerData, BannersJsonBean.class);
            // The banner feed signals success with the string "1", unlike the list feed's "200".
            if (jsonBean.getResult().equals("1")) {
                // The raw JSON is cached before it is shown, so a later failure replays exactly
                // this text.
                saveBanners(bannerData);
                bannersList.clear();
                bannersList.addAll(jsonBean.getBannaers());
                viewpagerHead.setData(bannersList);
                viewpagerHead.setMessageShow(jsonBean.notice.content,jsonBean.notice.url);
            } else {
                // Only JSON whose result was "1" is ever cached, so this fallback re-enters this
                // method at most once.
                getSavedBanners();
                return;
            }
        } catch (Exception e) {
            // Only the exception path clears isLoading and the spinner; a successful banner parse
            // leaves both to the list request.
            isLoading = false;
            try {
                swipeRefreshLayout.setRefreshing(false);
            } catch (Exception e1) {
            }
        }
    }

    private void ReqListData() {
        OkHttpClientManager.getAsyn("http://service.example/api/v3/home/recommand", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                onReceiveSelectData(response);
                // Called after every list response, whether or not the parse succeeded.
                RecommendDialog.getShareData();
                // GONE here, unlike TYPE_END, removes the indicator from the layout.
                mLoading.setVisibility(View.GONE);
            }

            @Override
            public void onError(Request request, Exception e) {
                // Resets the refresh state before the toast, so a detached fragment throwing at
                // getActivity() still leaves isLoading false.
                try {
                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);
                    T.show(getActivity().getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG);
                    getSavedLists();
                } catch (Exception e1) {
                }
                // Outside the try, so the indicator hides even when the toast or cache replay
                // throws.
                mLoading.setVisibility(View.GONE);
            }
        });

    }

    private void onReceiveSelectData(String responseData) {
        try {
            RecommandJsonBean jsonBean = new Gson().fromJson(responseData, RecommandJsonBean.class);
            // A null bean or a result other than "200" falls back to the cache; only "200"
            // responses are cached, so the fallback recurses once at most.
            if (jsonBean != null && jsonBean.getResult().equals("200")) {
                saveLists(responseData);
                List<RecommandJsonBean.SelectedcontentsEntity> selectedcontentsEntities = jsonBean.getSelectedcontents();
                list_total.clear();
                list_recommand.clear();
                RecommandEntity entity;
                // Sections with no stories get no entry. E.g. sections of 3, 0 and 2 stories give
                // entries at positions 0 and 3, and list_total ends with 5 stories.
                for (int i = 0; i < selectedcontentsEntities.size(); i++) {
                    if (selectedcontentsEntities.get(i).getStorys().size() > 0) {
                        entity = new RecommandEntity();
                        // The position is taken before the section's stories are appended, so it
                        // is the index of that section's first story.
                        entity.setPosition(list_total.size());
                        list_total.addAll(selectedcontentsEntities.get(i).getStorys());
                        entity.setTitle(selectedcontentsEntities.get(i).getSelectedtypetitle());
                        entity.setType(selectedcontentsEntities.get(i).getSelectedtype());
                        list_recommand.add(entity);
                    }
                }
                solveRecommendList();
                adapter.setTypeData(list_recommand);
                adapter.notifyDataSetChanged();
            } else {
                getSavedLists();
            }
            // Cleared for both network and cached data; the catch below clears it on a parse
            // failure as well.
            isLoading = false;
        } catch (Exception e) {
            e.printStackTrace();
            isLoading = false;
        }
        try {
            // Runs on every path, so the spinner stops after a success, a fallback or an
            // exception.
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
        }
    }

    /**
     * Section header data for the adapter: start index into list_total, title and type. It is an
     * inner class, so each instance holds a reference to the fragment.
     */
    public class RecommandEntity {
        private int position;
        private String title;
        private String type;

        public RecommandEntity() {
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getPosition() {
            return position;
        }


        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * The first story whose type is "2" supplies its story id and group id to the header, then the
     * loop stops; if none matches, the header keeps its earlier values.
     */
    private void solveRecommendList() {
        for (int i = 0; i < list_total.size(); i++) {
            // The isEmpty check guards against a null type before equals is called.
            if (!TextUtils.isEmpty(list_total.get(i).getType()) && list_total.get(i).getType().equals("2")) {
                viewpagerHead.setAuthData(list_total.get(i).getStoryid(), list_total.get(i).getStorygroupid());
                return;
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Both menu buttons cast the host to MainActivity, so this fragment depends on being
        // hosted there.
        switch (v.getId()) {
            case R.id.iv_top_left:
                ((MainActivity) (getActivity())).showLeftMenu(v);
                break;
            case R.id.iv_top_pop:
                ((MainActivity) (getActivity())).showRightMenu(v, mMenuListener);
                break;
        }
    }

    /**
     * Rotates ivAdd to -315 when the right menu shows and back to 0 when it is dismissed, so the
     * icon ends where it began.
     */
    private MainActivity.createMenuAction mMenuListener = new MainActivity.createMenuAction() {
        @Override
        public void onShow() {
            ivAdd.startAnimation(UgcAnimationUtil.getRotateAnimation(0, -315, 300));
        }

        @Override
        public void onDissmiss() {
            ivAdd.startAnimation(UgcAnimationUtil.getRotateAnimation(-315, 0, 300));
        }
    };

    /**
     * 保存横幅图片数据
     */
    private void saveBanners(String bannerData) {
        // Each save overwrites the previous value under the same key.
        if (aCache == null) {
            aCache = ACache.get(getActivity());
        }
        aCache.put(RecommandBanners, bannerData);
    }

    /**
     * 保存剧集数据
     */
    private void saveLists(String listData) {
        if (aCache == null) {
            aCache = ACache.get(getActivity());
        }
        aCache.put(RecommandLists, listData);
    }

    /**
     * 获取本地的横幅图片数据
     */
    private void getSavedBanners() {
        if (aCache == null) {
            aCache = ACache.get(getActivity());
        }
        try {
            // A missing or empty cache entry is skipped, so the screen keeps whatever it already
            // shows.
            if (!TextUtils.isEmpty(aCache.getAsString(RecommandBanners)))
                onRecentBannerDataReady(aCache.getAsString(RecommandBanners));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本地的剧集数据
     */
    private void getSavedLists() {
        if (aCache == null) {
            aCache = ACache.get(getActivity());
        }
        try {
            // The same replay as for banners; here the parse also stops the spinner and clears
            // isLoading.
            if (!TextUtils.isEmpty(aCache.getAsString(RecommandLists)))
                onReceiveSelectData(aCache.getAsString(RecommandLists));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
