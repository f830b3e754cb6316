/*
 * Shows a paged, pull-to-refresh list of profile cards from the home endpoint, and merges it with
 * a short list cached as JSON in shared preferences. Most work passes through mHandler. The
 * network callback posts a page as message 0, card taps post 3, like taps post 2, and the
 * greet-all button posts 4. Binding the second-to-last row posts 11, which fetches the next page.
 * A page-1 result goes through makeData and addTempList, which fold in cached entries less than 90
 * minutes old, while later pages are appended. After a page lands, showHi may open a once-a-day
 * welcome dialog whose entries are inserted near the top and saved back as the cache. mDataList,
 * currentPage and indexLike are shared by the adapter, the holder and the handler.
 */
package mmr.mmq.com.frags.frags.list;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import libs.im.com.build.model.UserModel;
import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.ResultCallback;
import libs.im.com.build.utils.AbSharedUtil;

import making.mf.com.mmlib.R;

import mmr.mmq.com.dialog.dialog.AuthGuideDialog;
import mmr.mmq.com.dialog.dialog.VipDialog;
import mmr.mmq.com.dialog.dialog.WelcomeDialog;
import mmr.mmq.com.frags.frags.DialogFragment;

import plugin.im.entity.entity.data.entity.CacheData;
import plugin.im.entity.entity.data.entity.InfoEntity;
import plugin.im.entity.entity.data.struct.FirstResult;

import quasator.android.acts.Acts.GuideActivity;
import quasator.android.acts.Acts.LoginActivity;
import quasator.android.acts.Acts.PageActivity;
import quasator.android.sers.sers.NotiService;
import libs.im.com.build.nwork.RequestConfig;

/**
 * 交友列表
 */

public class FirstFragment extends DialogFragment {
    /**
     * Greet-all button; showHi makes it visible once a handled page leaves the list non-empty.
     */
    private ImageView mHiAll;
    protected RecyclerView mListView;//父类所有列表的显示界面
    /**
     * Backing list read directly by the adapter, holder and handler. It is null until the first
     * page arrives, and makeData then adopts the received list object itself instead of copying
     * it.
     */
    protected List<InfoEntity> mDataList;
    protected RecyclerView.Adapter mAdapter;//可为所有列表提供数据粘合.
    protected SwipeRefreshLayout mSwipeRefreshLayout;//提供列表刷新机制
    /**
     * 1-based page number sent as the page query. Message 11 increments it before each further
     * fetch, and only page 1 merges the cache.
     */
    protected int currentPage = 1;
    /**
     * Advances by up to 8 per greet-all tap and is not reset in this class, so each tap continues
     * from where the last one stopped.
     */
    protected int indexLike = 0;//一键打招呼已处理到的列表位置
    //  VIP付费弹框
    private VipDialog mVipDialog;
    private AuthGuideDialog authDialog;//  提示用户进行身份认证的弹框
    protected String MarkList = "FIRSTLIST";//缓存链表的标示ID
    private String mLocation;//地址更新Flag

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending delayed messages, such as page loads, likes and the refresh stop, so none
        // of them runs after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 初始化视图
     */
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_first_page, null);
        mListView = (RecyclerView) view.findViewById(R.id.rv_main_list);
        makeList();

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.rl_layout_news);
        // The spinner shows from the start. It is turned off when a page result is handled, when a
        // load fails, or when message 12 fires.
        mSwipeRefreshLayout.setRefreshing(true);
        mSwipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.red_new));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {//有数据的情况下可以上下滑动，下滑刷新无效，在此做处理
                if (mDataList != null && mDataList.size() > 0) {
                    // With data present, a pull does not reload: message 12 only stops the spinner
                    // and shows a toast after 2 seconds. With an empty list, loading restarts from
                    // page 1.
                    mHandler.sendEmptyMessageDelayed(12, 2000);
                } else {
                    currentPage = 1;
                    loadData();
                }
            }
        });

        mHiAll = (ImageView) view.findViewById(R.id.iv_btn_hiall);
        mHiAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 打招呼
                if (UserModel.getInstance().isVip()) {
                    // Only VIP users can greet all. After 500 ms, message 4 marks the next rows as
                    // liked.
                    mHandler.sendEmptyMessageDelayed(4, 500);
                } else {
                    showNotMSGNote();
                }
            }
        });

        makeList();

        return view;
    }

    /**
     * 构造数据
     */
    protected void makeData(List<InfoEntity> temp) {
        // Page-1 results go in front of what is already listed (for example, 10 old rows plus 20
        // new rows give 30 rows with the new ones first), and then addTempList prepends the cache.
        // Other pages are appended.
        if (currentPage == 1) {
            if (mDataList == null || mDataList.size() == 0) {
                mDataList = temp;
            } else {
                mDataList.addAll(0, temp);
            }
            addTempList();
        } else {
            mDataList.addAll(temp);
        }
    }

    /**
     * 构造列表
     */
    protected void makeList() {
        // Wires a vertical list to HomeAdapter, which reads mDataList directly, so callers change
        // the list and then call notifyDataSetChanged.
        mAdapter = new HomeAdapter();
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        mListView.setItemAnimator(animator);
        mListView.setAdapter(mAdapter);
        mListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every row except the first gets a 2dp top gap, converted to pixels for the
                // screen density (for example, 6px at density 3.0).
                if (parent.getChildAdapterPosition(view) > 0) {
                    float height = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
                    outRect.top = (int) height;
                }
            }
        });
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * 获取数据，并展示打招呼按钮
     */
    protected void showHi() {
        // mDataList must be non-null here; message 0 calls this only after makeData has set it.
        if (mDataList.size() > 0) {
            mHiAll.setVisibility(View.VISIBLE);
        }
        /* 进入交友界面 选择展示通知欢迎条  */
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // A NotiWelcome day-of-year equal to today means the welcome was already shown. Otherwise,
        // and only while the fragment is visible, gender 1 posts message 100 (showWelcome) and
        // other genders open GuideActivity.
        if (AbSharedUtil.getInt(getActivity(), "NotiWelcome") != day && isVisible()) {
            if (UserModel.getInstance().getGender() == 1) {
                mHandler.sendEmptyMessage(100);
            } else {
                startActivity(new Intent(getActivity(), GuideActivity.class));
            }
        } else {
            // 进入交友界面 需要刷新聊天界面列表信息
            mHandler.sendEmptyMessageDelayed(101, 1000);
        }
    }

    /**
     * 请求数据
     */
    public void loadList() {
        // Loads only when the list is empty. The hasMessages check keeps repeated calls within the
        // 300 ms delay from queuing more than one message 10.
        if (mDataList == null || mDataList.size() == 0) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
            if (!mHandler.hasMessages(10)) {
                mHandler.sendEmptyMessageDelayed(10, 300);
            }
        }
    }

    protected void loadData() {
        // Requests the current page. An OK response posts its list as message 0, and a response
        // that is not OK posts message 500, which logs the user out.
        HttpUtils.get(RequestConfig.Url_Home_G + "?page=" + currentPage, new ResultCallback<FirstResult>() {
            @Override
            public void onSuccess(FirstResult response) {
                if (mHandler != null) {
                    if (response.isRequestOk()) {
                        mHandler.sendMessage(mHandler.obtainMessage(0, response.getList()));
                    } else {
                        mHandler.sendEmptyMessage(500);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                //网络错误: the spinner stops, so a pull on the list can load again
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void showNotMSGNote() {
        // Path for users who are not VIP: gender 1 gets the VIP dialog and other genders get the
        // verification prompt. Each dialog is created once and then reused.
        if (UserModel.getInstance().getGender() == 1) {
            if (mVipDialog == null) {
                mVipDialog = new VipDialog(getActivity());
            }
            mVipDialog.show();
        } else {
            if (authDialog == null) {
                authDialog = new AuthGuideDialog(getActivity());
            }
            authDialog.showMsg("完成认证任务无限给男神打招呼！");
        }
    }

    private void showWelcome() {
        // Builds up to six entries for the welcome dialog. First come up to three consecutive
        // cached items from a random start, wrapping around (5 items and start 4 pick items 4, 0
        // and 1); list rows are then inserted in the middle.
        ArrayList<InfoEntity> list = new ArrayList<>();
        ArrayList<String> select = new ArrayList<>();
        CacheData cacheData = UserModel.getInstance().getCache(getActivity());
        if (cacheData != null) {
            List<String> items = cacheData.getItems();
            // nextInt throws on zero, so the cached item list must hold at least one item.
            int index = new Random().nextInt(items.size());
            select.add(items.get(index % items.size()));
            list.add(cacheData.getUserEntity(items.get(index % items.size())));
            select.add(items.get((index + 1) % items.size()));
            list.add(cacheData.getUserEntity(items.get((index + 1) % items.size())));
            select.add(items.get((index + 2) % items.size()));
            list.add(cacheData.getUserEntity(items.get((index + 2) % items.size())));
            // getUserEntity gives null for an item without an avatar.
            list.removeAll(Collections.singleton(null));
        }

        String temp = AbSharedUtil.getString(getActivity(), "NotiList");
        if (mDataList != null) {
            int index = 1;
            // Each pass inserts the row at index and records its id at the front of select. Once
            // index has stepped by 2, the next two rows are fed to the cache through setNewItem if
            // more than three rows follow. For example, 3 cached entries and 10 rows take rows 1,
            // 3 and 5.
            while (list.size() < 6 && index < mDataList.size()) {
                list.add(list.size() / 2, mDataList.get(index));
                select.add(0, mDataList.get(index).getId());
                index += 2;
                if (index + 3 < mDataList.size()) {
                    if (cacheData != null) {
                        cacheData.setNewItem(mDataList.get(index));
                        cacheData.setNewItem(mDataList.get(index + 1));
                    }
                }
            }
            // Ids not yet in NotiList are prepended to it. For example, select [a, b] with "c"
            // stored gives "a,b,c"; with nothing stored and no new ids, the value becomes an empty
            // string.
            StringBuilder builder = new StringBuilder();
            if (select.size() > 0) {
                for (int i = 0; i < select.size(); i++) {
                    if (!temp.contains(select.get(i))) {
                        builder.append(",").append(select.get(i));
                    }
                }
            }
            if (TextUtils.isEmpty(temp)) {
                AbSharedUtil.putString(getActivity(), "NotiList", builder.length() > 0 ? builder.substring(1) : "");
            } else {
                AbSharedUtil.putString(getActivity(), "NotiList", builder.append(",").append(temp).substring(1));
            }
            UserModel.getInstance().refreshCache(getActivity());

            // On dismiss, it refreshes chat notifications, redraws the list and saves the cache
            // again.
            WelcomeDialog welcomeDialog = new WelcomeDialog(getActivity(), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    NotiService.notiMsg(getActivity(), "Action_Chat");
                    mAdapter.notifyDataSetChanged();
                    saveTempList();
                }
            });
            welcomeDialog.showList(list);
            // Records today so that showHi skips the welcome until the day-of-year changes.
            AbSharedUtil.putInt(getActivity(), "NotiWelcome", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));

            // Welcome entries not already in the list, judged by InfoEntity.equals, are each
            // inserted at a random position.
            for (InfoEntity e : list) {
                if (!mDataList.contains(e)) {
                    // The insert position is 6 to 8, or the end of a shorter list.
                    mDataList.add(Math.min(new Random().nextInt(3) + 6, mDataList.size()), e);
                }
            }
            mAdapter.notifyDataSetChanged();
            saveTempList();
            // Timestamp that addTempList uses to expire the saved cache after 90 minutes.
            AbSharedUtil.putLong(getActivity(), "FIRST_TEMPTIME", System.currentTimeMillis());
        }
    }

    /*********************************************
     *  将列表前15条数据保存到SP                  *
     *********************************************/
    private void saveTempList() {
        // Stores the first 15 rows, or all rows if there are fewer, as JSON under MarkList. The
        // data is serialized at the moment of the call.
        if (mDataList.size() < 15) {
            AbSharedUtil.putString(getActivity(), MarkList, new Gson().toJson(mDataList));
        } else {
            AbSharedUtil.putString(getActivity(), MarkList, new Gson().toJson(mDataList.subList(0, 15)));
        }
    }

    /***********************************************
     *  非下拉刷新列表后，检测到有临时数据，将其添加  *
     ***********************************************/
    protected void addTempList() {
        // If more than 90 minutes (5,400,000 ms) have passed since FIRST_TEMPTIME, the stored
        // cache is cleared. Otherwise, cached entries replace their equal rows and go to the
        // front, so each one appears once, ahead of the fresh page.
        long tempTime = AbSharedUtil.getLong(getActivity(), "FIRST_TEMPTIME");
        if (System.currentTimeMillis() > 90 * 60 * 1000 + tempTime) {//如果超过一个半小时，清空旧数据
            AbSharedUtil.putString(getActivity(), MarkList, "");
        } else {
            String temp = AbSharedUtil.getString(getActivity(), MarkList);
            if (!TextUtils.isEmpty(temp)) {
                List<InfoEntity> list = new Gson().fromJson(temp,
                        new TypeToken<List<InfoEntity>>() {
                        }.getType());
                if (list != null) {
                    // Walking backward keeps the indices that are still to be checked valid while
                    // rows are removed.
                    for (int i = mDataList.size(); i > 0; i--) {
                        if (list.contains(mDataList.get(i - 1))) {
                            mDataList.remove(i - 1);
                        }
                    }
                    mDataList.addAll(0, list);
                }
            }
        }
    }

    private class HomeAdapter extends RecyclerView.Adapter<CardHolder> {

        @Override
        public int getItemCount() {
            return null != mDataList ? mDataList.size() : 0;
        }

        @Override
        public void onBindViewHolder(CardHolder viewHolder, int position) {
            viewHolder.setData(position);
            // Binding the second-to-last row schedules message 11 (the next page) after 100 ms;
            // with 20 rows, binding position 18 triggers it. hasMessages stops repeated binds from
            // queuing more than one request.
            if (position == mDataList.size() - 2) {
                if (!mHandler.hasMessages(11)) {
                    mHandler.sendEmptyMessageDelayed(11, 100);
                }
            }
        }

        @Override
        public void onViewDetachedFromWindow(CardHolder holder) {
        }

        @Override
        public CardHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Each holder inflates its own card layout; viewType is not used.
            return new CardHolder();
        }
    }

    private class CardHolder extends RecyclerView.ViewHolder {
        public TextView mName;
        public TextView mDes;
        public TextView mYear;
        public TextView mDis;
        public ImageView mCard;
        public ImageView mLike;

        public CardHolder() {
            super(LayoutInflater.from(getActivity()).inflate(R.layout.layout_card, mListView, false));
            mName = (TextView) itemView.findViewById(R.id.tv_card_name);
            mDes = (TextView) itemView.findViewById(R.id.tv_card_des);
            mYear = (TextView) itemView.findViewById(R.id.tv_card_year);
            mDis = (TextView) itemView.findViewById(R.id.tv_card_dis);
            mCard = (ImageView) itemView.findViewById(R.id.iv_card_bg);
            mLike = (ImageView) itemView.findViewById(R.id.iv_card_like);
        }

        /**
         * The click listeners capture the position at bind time, and handler messages 2 and 3 look
         * the row up by that index.
         */
        public void setData(final int index) {
            InfoEntity data = mDataList.get(index);
            mName.setText(data.getName());
            mYear.setText(getInfo(data.getAge(), data.getHeight() + ""));

            String adr = data.getCity();
            // With no location set, the description shows the interest text (or a placeholder)
            // when push is enabled, and is hidden otherwise.
            if (TextUtils.isEmpty(mLocation)) {
                if (!UserModel.getInstance().isPushOpen()) {
                    mDes.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(data.getInsterest())) {
                        mDes.setText("暂无简介");
                    } else {
                        mDes.setText(data.getInsterest());
                    }
                }
            } else {
                // With a location set, a different city is overwritten in the entry and its id is
                // added once to the LOCALLIST preference. The line then shows the city and the
                // job.
                if (!TextUtils.equals(mLocation, adr)) {
                    data.setCity(mLocation);
                    String localList = AbSharedUtil.getString(getActivity(), "LOCALLIST");
                    if (!localList.contains(data.getId())) {
                        AbSharedUtil.putString(getActivity(), "LOCALLIST", localList + "," + data.getId());
                    }
                }
                mDes.setText(getDes(mLocation, data.getWork()));
            }
            mDis.setText(data.getDistanceKm());
            loadImage(data.getPortrait(), R.drawable.chat_head_img_default, 200, mCard);
            mLike.setImageResource(data.isLiked() ?
                    R.drawable.ic_card_like : R.drawable.ic_card_unlike);
            mLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    like(index);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mHandler.obtainMessage(3, index, 0).sendToTarget();
                }
            });
        }

        private void like(int index) {
            // A getLollipop value of 0 triggers a chat notification first; message 2 applies the
            // like 300 ms later.
            if (UserModel.getInstance().getLollipop() == 0) {
                NotiService.notiMsg(getActivity(), "Action_Chat");
            }
            mHandler.sendMessageDelayed(mHandler.obtainMessage(2, index, 0), 300);
        }

        /**
         * Builds the age followed by 岁, then the height in cm, leaving the height out when it is
         * empty, 保密 or "0". For example, age 25 and height 170 give "25岁  170cm".
         */
        private String getInfo(String age, String height) {
            StringBuilder des = new StringBuilder();
            if (!TextUtils.isEmpty(age)) {
                des.append(age + "岁  ");
            }
            if (!TextUtils.isEmpty(height)) {
                if (!TextUtils.equals(height, "保密")) {
                    if (!TextUtils.equals(height, "0")) {
                        des.append(height + "cm");
                    }
                }
            }
            return des.toString();
        }

        /**
         * Joins city and job, with the slash on the job part, so a missing city leaves the text
         * starting with "/职业：".
         */
        private String getDes(String adr, String job) {
            StringBuilder des = new StringBuilder();
            if (!TextUtils.isEmpty(adr)) {
                des.append("城市：" + adr);
            }
            if (!TextUtils.isEmpty(job)) {
                des.append("/职业：" + job);
            }
            return des.toString();
        }

    }

    /**
     * Dispatcher keyed by msg.what. arg1 carries the row index for codes 2 and 3, and obj carries
     * the page list for code 0.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A later page that brings nothing is left out, so no row is bound again to
                    // ask for the page after it.
                    if (msg.obj != null && (currentPage == 1 || !((List) msg.obj).isEmpty())) {
                        makeData((List<InfoEntity>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                        showHi();
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                    break;
                case 2:
                    final InfoEntity data = mDataList.get(msg.arg1);
                    Toast.makeText(getActivity(), "你的爱意传递给她啦~", Toast.LENGTH_SHORT).show();
                    data.setLiked(true);
                    // The cache is rewritten only when one is currently stored, so a cleared cache
                    // is not recreated here.
                    if (!TextUtils.isEmpty(AbSharedUtil.getString(getActivity(), MarkList))) {
                        saveTempList();
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                case 3:
                    InfoEntity bean = mDataList.get(msg.arg1);
                    PageActivity.open(getActivity(), bean.getId(), bean.getName(), bean.getPortrait());
                    break;
                case 4:
                    // Marks at most 8 rows as liked per tap, starting at indexLike; with indexLike
                    // 16 and 20 rows, it marks rows 16 to 19.
                    int allIndex = 8;
                    while (indexLike < mDataList.size() && allIndex > 0) {
                        mDataList.get(indexLike).setLiked(true);
                        indexLike++;
                        allIndex--;
                    }
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), "你的爱意传递给TA们啦~", Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    loadData();
                    break;
                case 11:
                    currentPage++;
                    loadData();
                    break;
                case 12:
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    Toast.makeText(getActivity(), "已更新到最新推荐", Toast.LENGTH_SHORT).show();
                    break;
                case 100:
                    showWelcome();
                    break;
                case 101:
                    NotiService.notiMsg(getActivity(), "Action_Chat");
                    break;
                case 500:
                    // The server reported the request as not OK: the session is cleared, login is
                    // opened and the host activity is closed.
                    Toast.makeText(getActivity(), "账号信息异常，请重新登录", Toast.LENGTH_SHORT).show();
                    UserModel.getInstance().logOut(getActivity());
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    };
}
