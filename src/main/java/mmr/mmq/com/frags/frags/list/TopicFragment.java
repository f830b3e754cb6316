/*
 * Shows a feed of topics in a vertical list, driven by a handler that works as a small state
 * machine. Message 10 waits until the user info is ready, records the VIP flag, and fetches the
 * list. Message 11 redraws the list and stops the refresh spinner. Pull-to-refresh sends 12, which
 * fetches only when the list is empty and otherwise just shows a toast. The recorded VIP flag
 * decides whether photos load blurred and what tapping a photo does, so onResume redraws the list
 * when that flag changes. Likes are toggled on the server and mirrored locally once the server
 * confirms.
 */
package mmr.mmq.com.frags.frags.list;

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

import java.util.List;

import libs.im.com.build.model.UserModel;
import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.ResultCallback;

import making.mf.com.mmlib.R;

import mmr.mmq.com.dialog.dialog.AuthGuideDialog;
import mmr.mmq.com.dialog.dialog.VipTopicDialog;
import mmr.mmq.com.frags.frags.EventFragment;

import plugin.im.entity.entity.data.entity.TopicInfo;
import plugin.im.entity.entity.data.struct.BaseResult;
import plugin.im.entity.entity.data.struct.TopicsResult;

import quasator.android.acts.Acts.ChatActivity;
import quasator.android.acts.Acts.PageActivity;
import quasator.android.acts.Acts.PhotoActivity;
import quasator.android.widget.widget.CircleImageView;
import libs.im.com.build.nwork.RequestConfig;

public class TopicFragment extends EventFragment {

    private int page = 1;
    private HomeAdapter mAdapter;
    private RecyclerView mListView;
    private List<TopicInfo> listData;
    private UserModel mModel;
    private VipTopicDialog mDialog;
    private boolean beVipStatus = false;
    private AuthGuideDialog authGuideDialog;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    mAdapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                // Pull-to-refresh fetches only when nothing is loaded. With data present it sends
                // no request, and after 300 ms it stops the spinner and shows the up-to-date
                // toast.
                case 12:
                    if (listData == null || listData.size() == 0) {
                        sendEmptyMessage(10);
                    } else {
                        sendEmptyMessageDelayed(13, 300);
                    }
                    break;
                case 13:
                    mSwipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), "已更新到最新动态", Toast.LENGTH_SHORT).show();
                    break;
                // Polls every 500 ms until the user info is ready. The VIP flag is captured just
                // before fetching, so the rows drawn from this response use that status.
                case 10:
                    if (mModel.isInfoReady()) {
                        beVipStatus = mModel.isVip();
                        getDataList();
                    } else {
                        sendEmptyMessageDelayed(10, 500);
                    }
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_topic, null);
        // The adapter must exist before initView, because makeList attaches it to the
        // RecyclerView.
        mAdapter = new HomeAdapter();
        mModel = UserModel.getInstance();
        initView(view);
        return view;
    }

    private void initView(View view) {
        TextView mTitle0 = (TextView) view.findViewById(R.id.title_tv_0);
        mTitle0.setText("动态");
        mListView = (RecyclerView) view.findViewById(R.id.rv_main_list);
        makeList();
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.rl_layout_news);
        mSwipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.red_new));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mHandler.sendEmptyMessage(12);
            }
        });
        mDialog = new VipTopicDialog(getActivity());
        // Both dialogs are created once per view and reused for every photo tap by a non-VIP user.
        authGuideDialog = new AuthGuideDialog(getActivity());
    }

    private void makeList() {
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        mListView.setItemAnimator(animator);
        mListView.setAdapter(mAdapter);
        mListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every row except the first gets a 2 dp gap above it, and the last row gets 8 dp
                // below. listData is non-null here, because rows only exist when getItemCount is
                // above zero.
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
                }
                if (parent.getChildAdapterPosition(view) == listData.size() - 1) {
                    outRect.bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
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

    @Override
    public void onResume() {
        super.onResume();
        // An empty list starts the fetch loop after 500 ms and shows the spinner until message 11
        // or a successful response stops it.
        if (listData == null || listData.size() == 0) {
            mHandler.sendEmptyMessageDelayed(10, 500);
            mSwipeRefreshLayout.setRefreshing(true);
        }
        // If VIP status changed while the screen was away, the recorded flag is updated and the
        // list redrawn, so photos switch between blurred and plain loading and photo taps switch
        // behavior.
        if (beVipStatus != mModel.isVip()) {
            beVipStatus = mModel.isVip();
            mHandler.sendEmptyMessage(11);
        }
    }

    private void getDataList() {
        final String REQUEST_URL = RequestConfig.Url_Topic_List;// recommend
        // Every call requests the same address, with no page argument; new items come only from
        // the merge below.
        HttpUtils.get(REQUEST_URL, new ResultCallback<TopicsResult>() {
            @Override
            public void onSuccess(TopicsResult response) {
                if (response.isRequestOk()) {
                    // The first successful response becomes the list object directly. Later ones
                    // append only items that listData.contains does not already match, so with
                    // [A,B] held, a response of [B,C] yields [A,B,C]. A response that is not OK
                    // changes nothing.
                    if (listData == null || listData.size() == 0) {
                        listData = response.getList();
                    } else {
                        if (response.getList() != null) {
                            for (TopicInfo topicInfo : response.getList()) {
                                if (!listData.contains(topicInfo)) {
                                    listData.add(topicInfo);
                                }
                            }
                        }
                    }
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(11);
                    }
                    if (mSwipeRefreshLayout != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    private void praise(final int index) {
        // The same request serves both like and unlike; the topic's id is appended to the like
        // address.
        final String REQUEST_URL = RequestConfig.Url_Like + listData.get(index).getId();
        HttpUtils.post(REQUEST_URL, new ResultCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response) {
                if (response.isRequestOk()) {
                    TopicInfo info = listData.get(index);
                    // After the server accepts, the local flag flips and the count moves by one.
                    // Example: liked with 5 becomes unliked with 4, and unliked with 5 becomes
                    // liked with 6.
                    if (info.isPraise()) {
                        info.setPraise(0);
                        info.setPraiseNum(info.getPraiseNum() - 1);
                    } else {
                        info.setPraise(1);
                        info.setPraiseNum(info.getPraiseNum() + 1);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, null);
    }

    private class HomeAdapter extends RecyclerView.Adapter<CardHolder> {

        @Override
        public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CardHolder();
        }

        @Override
        public void onViewDetachedFromWindow(CardHolder holder) {
        }

        @Override
        public int getItemCount() {
            return listData != null ? listData.size() : 0;
        }

        @Override
        public void onBindViewHolder(CardHolder viewHolder, int position) {
            viewHolder.setData(position);
            // Since position never exceeds size - 1, this fires only when the last row binds
            // (position 9 of 10). It queues a fetch 300 ms later unless one is already pending,
            // and the fetch merges any new topics onto the end.
            if (position > listData.size() - 2 && !mHandler.hasMessages(10)) {
                mHandler.sendEmptyMessageDelayed(10, 300);
            }
        }
    }

    private class CardHolder extends RecyclerView.ViewHolder {
        public CircleImageView cAvatar;
        public ImageView iPhoto;
        public TextView tName, tAge, tAuth, tTime, tRead, tChat, tPraise;

        public CardHolder() {
            super(LayoutInflater.from(getActivity()).inflate(R.layout.layout_card_news, mListView, false));
            cAvatar = (CircleImageView) itemView.findViewById(R.id.civ_news_avatar);
            tName = (TextView) itemView.findViewById(R.id.tv_news_name);
            tAge = (TextView) itemView.findViewById(R.id.tv_news_age);
            tAuth = (TextView) itemView.findViewById(R.id.tv_news_auth);
            tTime = (TextView) itemView.findViewById(R.id.tv_news_time);
            tRead = (TextView) itemView.findViewById(R.id.tv_news_read);
            tChat = (TextView) itemView.findViewById(R.id.tv_news_chat);
            tPraise = (TextView) itemView.findViewById(R.id.tv_news_praise);
            iPhoto = (ImageView) itemView.findViewById(R.id.iv_news_photo);
        }

        /**
         * Every view in the row is reset here, because recycled holders keep text and listeners
         * from the topic they showed before.
         */
        public void setData(final int index) {
            final TopicInfo data = listData.get(index);
            loadImage(data.getAvatar(), R.drawable.chat_head_img_default, 200, cAvatar);
            cAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TopicInfo data = listData.get(index);
                    // Tapping your own avatar does nothing; any other author's avatar opens their
                    // profile page.
                    if (!TextUtils.equals(data.getUid(), mModel.getUserInfo().getId())) {
                        PageActivity.open(getActivity(), data.getUid(), data.getName(), data.getAvatar());
                    }
                }
            });
            loadPhoto(data.getUrl(), iPhoto);
            iPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The decision uses the recorded VIP flag, not a fresh query. A non-VIP user
                    // sees the VIP dialog when getGender() returns 1, and the authentication guide
                    // otherwise.
                    if (beVipStatus) {
                        PhotoActivity.open(getActivity(), listData.get(index).getUrl());
                    } else {
                        if (mModel.getGender() == 1) {
                            mDialog.show();
                        } else {
                            authGuideDialog.showMsg("完成认证任务无限制浏览用户动态");
                        }
                    }
                }
            });
            tName.setText(data.getName());
            // A missing age or height (zero or less) clears the text, so a recycled row does not
            // keep the previous topic's value.
            if (data.getAge() > 0) {
                tAge.setText(data.getAge() + "岁");
            } else {
                tAge.setText("");
            }
            if (data.getHeight() > 0) {
                tAuth.setText(data.getHeight() + "cm");
            } else {
                tAuth.setText("");
            }
            // The stored time is multiplied by 1000L as a long so the product cannot overflow. In
            // int math, 3,000,000 × 1000 would already pass 2,147,483,647.
            tTime.setText(getDateWithDayAndTime(data.getTime() * 1000L));
            tRead.setText(data.getReadNum() + " 人看过");
            tPraise.setText("" + data.getPraiseNum());
            tPraise.setSelected(data.isPraise());
            tPraise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row index is captured at bind time, and the server callback reads
                    // listData at that same index.
                    praise(index);
                }
            });
            tChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TopicInfo data = listData.get(index);
                    // As with the avatar, the chat button does nothing on your own topic.
                    if (!TextUtils.equals(data.getUid(), mModel.getUserInfo().getId())) {
                        ChatActivity.open(getActivity(), data.getUid(), data.getName(), data.getAvatar(), false);
                    }
                }
            });
        }
    }

    private void loadPhoto(String url, ImageView imageView) {
        // The photo loads plain for VIP users and blurred for everyone else, with the same
        // placeholder and size argument either way.
        if (beVipStatus) {
            loadImage(url, R.drawable.bg_default_photo, 600, imageView);
        } else {
            loadBlurImage(url, R.drawable.bg_default_photo, 600, imageView);
        }
    }
}
