/*
 * Shows a story's content in a list that is filled batch by batch from a remote read endpoint,
 * with a seek bar that both follows and drives the reading position. onCreate restores a bookmark
 * from the local database, builds the views, then requests the first batch. Each HTTP callback
 * posts to a Handler: message 0 parses and appends a batch, and message 2 ends a load and moves
 * the list. Reaching the list's end calls load(), which asks for messages after the largest msgid
 * held. onDestroy writes the visible position, item count and largest msgid back to the bookmark.
 */
package com.velrorix.ui.activity.story;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.DB.DBInterface;
import com.velrorix.DB.entity.StoryBookMarkEntity;
import com.velrorix.JsonBean.StoryContent;
import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.adapter.ReadStoryAdapter;
import com.velrorix.ui.widget.xlistview.XListView;
import com.velrorix.utils.SharedPreferenceUtils;
import com.velrorix.utils.T;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 阅读页面
 */
public class ReadActivity extends TTBaseActivity {

    private View curView = null;
    private String loginId;//当前用户
    private TextView tv_read_orgincount, tv_read_totalcount;
    private SeekBar seekBar;
    private XListView listView;
    private ReadStoryAdapter adapter;
    private View emptyView, footView;
    private ProgressBar progressBar;
    private List<StoryContent.ContentlistEntity> contentList = new ArrayList<>();
    private String storyid;
    /**
     * Start point sent with each request: 0 for the first load, then set by load() to the largest
     * msgid already in contentList.
     */
    private int frommsgid = 0;
    private int direction = 0;
    /**
     * List index the user dragged the seek bar to; message 2 selects it once an extra load
     * finishes.
     */
    private int pullPosition;
    /**
     * Grows in onStopTrackingTouch when the seek bar target lies beyond the loaded items, and is
     * not reset afterwards.
     */
    private int count = 10;//加载的数量
    private int currentItemTemp;//临时进度保存

    /**
     * Cleared before every request and set again only on an error or a full batch, so at most one
     * request is pending at a time.
     */
    private boolean canLoad = true;//是否能加载
    private boolean isFirstLoad;//是否第一次加载
    private boolean mGuideShow = false;
    private int currentItem;//当前页面
    private boolean isFromUser;//是否为用户滑动
    /**
     * sumCount is the server's total item count (0 until the first reply); progress is the last
     * seek bar value, 0 to 100.
     */
    private int sumCount, progress;
    private StoryBookMarkEntity storyMark;
    private DBInterface dbInterface;
    private int totalCount;//总数据量
    private int countTemp;//书签中保存的数据总量

    /**
     * Reads the bookmark for storyid. Integer.valueOf throws on empty or non-numeric text and
     * every exception is swallowed, so a bad total leaves currentItem set but countTemp at 0.
     */
    private void initBookMark() {
        try {
            dbInterface = DBInterface.instance();
            if (dbInterface != null) {
                storyMark = dbInterface.getStoryBookMarkEntityById((storyid + ""));
                if (storyMark != null && !TextUtils.isEmpty(storyMark.getMarkItem())) {
                    currentItem = Integer.valueOf(storyMark.getMarkItem());
                    currentItemTemp = currentItem;
                    countTemp = Integer.valueOf(storyMark.getTotalCount());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Inserts or updates the bookmark only when initBookMark obtained a database instance.
     * fromMsgId is stored only when the largest msgid exceeds 1: a max of 57 saves "57", while a
     * max of 1 saves "0".
     */
    private void saveBookMark() {
        try {
            if (dbInterface != null) {
                if (storyMark == null) {
                    storyMark = new StoryBookMarkEntity();
                    storyMark.setStoryId(storyid);
                    storyMark.setMarkItem(currentItem + "");
                    storyMark.setTotalCount(totalCount + "");
                    storyMark.setFromMsgId(maxMsgId() - 1 > 0 ? maxMsgId() + "" : 0 + "");
                    dbInterface.batchInsertOrUpdateStoryBookMarkEntity(storyMark);
                } else {
                    storyMark.setMarkItem(currentItem + "");
                    storyMark.setTotalCount(totalCount + "");
                    storyMark.setFromMsgId(maxMsgId() - 1 > 0 ? maxMsgId() + "" : 0 + "");
                    dbInterface.batchInsertOrUpdateStoryBookMarkEntity(storyMark);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class needs a restart, no view, bookmark or request is set up.
        if (!super.isNeedRestart()) {
            curView = View.inflate(this, R.layout.activity_read_play, topContentView);
            setLeftButton(R.drawable.back_default_btn);
            loginId = LoginManager.getInstance().getLoginUid(this);
            storyid = getIntent().getStringExtra("STORY_ID");
            String title = getIntent().getStringExtra("STORY_TITLE");
            if (TextUtils.isEmpty(title)) {
                setTitle("阅读");
            } else {
                setTitle(title);
            }
            mGuideShow = SharedPreferenceUtils.getBooleanDate(this, "GUIDE_SHOW", false);
            // Must run before firstLoad, because requestHttpData reads countTemp and message 2
            // selects currentItemTemp.
            initBookMark();
            initView();
            firstLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        emptyView = curView.findViewById(R.id.empty_read);
        progressBar = (ProgressBar) curView.findViewById(R.id.progressbar_read);
        listView = (XListView) curView.findViewById(R.id.listview_read);
        // The list's own pull gestures are off; loading is driven from onScroll instead.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        // The footer is shown only while a full batch suggests more items exist.
        footView = View.inflate(this, R.layout.footer_view, null);
        footView.setVisibility(View.GONE);
        listView.addFooterView(footView);
        adapter = new ReadStoryAdapter(this, contentList);
        listView.setAdapter(adapter);
        tv_read_orgincount = (TextView) curView.findViewById(R.id.tv_orgincount_read_play);
        tv_read_totalcount = (TextView) curView.findViewById(R.id.tv_totalcount_read_play);
        seekBar = (SeekBar) curView.findViewById(R.id.seekbar_read_play);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Updated on every scroll, even while dragging; this is the position onDestroy
                // saves.
                currentItem = firstVisibleItem;//停放在当前页面
                // While the user drags the seek bar, scrolling does not write back to it.
                if (!isFromUser) {
                    if (sumCount != 0) {
                        if (firstVisibleItem == 0) {
                            seekBar.setProgress(0);
                            tv_read_orgincount.setText("0");
                        } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (canLoad) {
                                load();
                            } else {
                                footView.setVisibility(View.GONE);
                            }
                        } else if (firstVisibleItem + visibleItemCount == totalItemCount - 1) {
                            if (contentList.size() == sumCount || sumCount == 0) {
                                seekBar.setProgress(100);
                            }
                        } else {
                            // For example, first visible item 30 of sumCount 120 gives 30 * 100 /
                            // 120 = 25.
                            seekBar.setProgress(firstVisibleItem * 100 / sumCount);
                            tv_read_orgincount.setText(firstVisibleItem + "");
                        }
                    }
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Records whether the latest change came from touch; onScroll and message 2 read
                // this flag.
                isFromUser = fromUser;
                if (progress == 100) {
                    tv_read_orgincount.setText(sumCount + "");
                } else {
                    // Example: sumCount 120 at progress 40 shows 120 * 40 / 100 = 48.
                    tv_read_orgincount.setText(sumCount * progress / 100 + "");
                }
                ReadActivity.this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isFromUser) {
                    // If the target is already loaded, the list jumps straight to it. Otherwise
                    // the batch size grows by the gap plus 10: with count 10, 30 loaded and target
                    // 80, count becomes 10 + 50 + 10 = 70. Message 2 then selects pullPosition.
                    pullPosition = sumCount * progress / 100;
                    if (contentList.size() >= sumCount * progress / 100) {
                        listView.setSelection(sumCount * progress / 100);
                        isFromUser = false;
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        count = (count + (sumCount * progress / 100 - contentList.size())) + 10;
                        load();
                    }
                }
            }
        });

    }

    /**
     * On the first load, a bookmark total above 10 is requested in full so the saved position is
     * present. Otherwise count is used.
     */
    private void requestHttpData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("dramaId", storyid);
        params.put("frommsgid", frommsgid + "");
        params.put("direction", direction + "");
        if (isFirstLoad && countTemp != 0 && countTemp > 10) {
            params.put("count", countTemp + "");
        } else {
            params.put("count", count + "");
        }
        // Success passes the raw result as message 0. Both failure paths re-enable loading and
        // send message 2 to hide the progress bar.
        ClientManager.getInstance().put("http://api.example/api/v3/drama/read", params, new ClientManager.ClientResponse() {

            @Override
            public Type getType() {
                return null;
            }

            @Override
            public void onSucess(Object result) {
                handler.obtainMessage(0, result).sendToTarget();
            }

            @Override
            public void onError(int code, String result) {
                canLoad = true;
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onFailed(Request request, IOException e) {
                canLoad = true;
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Parses the reply with Gson. A parse exception shows a toast and ends the load after 500 ms.
     */
    private void onReceiveHttpData(String msg) {
        StoryContent storyContent;
        try {
            Gson gson = new Gson();
            storyContent = gson.fromJson(msg, StoryContent.class);
            if (storyContent == null) {
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessageDelayed(2, 500L);
            T.show(getApplicationContext(), "网络数据异常，请稍候重试", Toast.LENGTH_LONG);
            return;
        }

        if (storyContent.isResultOk()) {
            List<StoryContent.ContentlistEntity> contents = storyContent.getContentlist();
            // An empty totalcontens counts as 0; other text must be numeric or Integer.valueOf
            // throws.
            sumCount = Integer.valueOf(TextUtils.isEmpty(storyContent.getTotalcontens()) ? "0" : storyContent.getTotalcontens());
            tv_read_totalcount.setText(sumCount + "");
            if (contents != null) {
                // An empty batch means nothing follows, so loading stops and the footer hides.
                if (contents.size() == 0) {
                    footView.setVisibility(View.GONE);
                    canLoad = false;
                    handler.sendEmptyMessageDelayed(2, 600L);
                } else {
                    contentList.addAll(contents);
                    adapter.notifyDataSetChanged();
                    // A batch of fewer than 10 items is taken as the last, even when count was
                    // enlarged above 10.
                    if (contents.size() < 10) {
                        canLoad = false;
                        footView.setVisibility(View.GONE);
                    } else {
                        canLoad = true;
                        footView.setVisibility(View.VISIBLE);
                    }
                    handler.sendEmptyMessageDelayed(2, 600L);
                    tv_read_orgincount.setText(sumCount * progress / 100 + "");
                }
            } else {
                canLoad = false;
                footView.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(2, 600L);
            }
        } else {
            // A reply that is not OK stops further loading and shows the server's message, or a
            // default one when it is empty.
            canLoad = false;
            if (TextUtils.isEmpty(storyContent.getErrMsg())) {
                T.show(getApplicationContext(), "请求网络数据失败", Toast.LENGTH_SHORT);
            } else {
                T.show(getApplicationContext(), storyContent.getErrMsg(), Toast.LENGTH_SHORT);
            }
            handler.sendEmptyMessageDelayed(2, 500L);
        }
        return;
    }

    /**
     * Created with the activity, so both messages are handled on the thread that built it. Case 2
     * runs the first-load jump to the bookmark once; isFirstLoad is cleared before selecting.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    progressBar.setVisibility(View.GONE);
                    if (isFirstLoad) {
                        isFirstLoad = false;
                        listView.setSelection(currentItemTemp);
                        // No items after the first load shows the empty view.
                        if (contentList == null || contentList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (isFromUser) {
                        listView.setSelection(pullPosition);
                        progressBar.setVisibility(View.GONE);
                        isFromUser = false;
                    }
                    break;
                case 0:
                    onReceiveHttpData(msg.obj.toString());
                    break;

            }
        }
    };

    /**
     * canLoad is cleared so scroll events during the first request cannot start another. frommsgid
     * stays 0, so reading starts at the beginning.
     */
    private void firstLoad() {
        canLoad = false;
        isFirstLoad = true;
        direction = 0;
        requestHttpData();
    }

    /**
     * Does nothing while a request is pending, because canLoad is then false.
     */
    private void load() {
        if (canLoad) {
            canLoad = false;
            frommsgid = maxMsgId();
            direction = 0;
            requestHttpData();
        }
    }

    /**
     * Linear scan for the largest msgid, returning 0 for an empty list. Integer.parseInt throws on
     * a non-numeric msgid.
     */
    private int maxMsgId() {
        int max = 0;
        if (contentList != null && !contentList.isEmpty()) {
            max = Integer.parseInt(contentList.get(0).getMsgid());
            for (int i = 1; i < contentList.size(); i++) {
                int m = Integer.parseInt(contentList.get(i).getMsgid());
                if (m > max) {
                    max = m;
                }
            }
        }
        return max;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loaded item count is saved so the next first load can request that many items at
        // once.
        totalCount = contentList.size();
        saveBookMark();
    }
}
