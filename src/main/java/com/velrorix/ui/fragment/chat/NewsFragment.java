package com.velrorix.ui.fragment.chat;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.im.basemng.CommentsManager;
import com.im.basemng.ConversationManager;
import com.im.basemng.NoticeManager;
import com.im.chat.ChatListFragment;
import com.im.chat.CommentListFragment;
import com.im.chat.GroupListFragment;
import com.im.chat.NoticeListFragment;
import com.im.layouts.ItemsFragment;
import com.im.utils.RongEvents;
import com.velrorix.DB.DBInterface;
import com.velrorix.R;
import com.velrorix.imservice.event.AuthEvent;
import com.velrorix.imservice.event.FamilyNoticeEvent;
import com.velrorix.imservice.event.FriendEvent;
import com.velrorix.imservice.event.LoginEvent;
import com.velrorix.ui.activity.chat.FamilyAllActivity;
import com.velrorix.ui.activity.chat.SearchStoryActivity;
import com.velrorix.ui.activity.other.MainActivity;
import com.velrorix.ui.fragment.base.XYBaseFragment;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.UMUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class NewsFragment extends XYBaseFragment implements View.OnClickListener {

    private int mCurrentIndex = 0;

    private View mNewsView;
    private LinearLayout mLabelItems;
    private ViewPager mVpFragment;
    private View mNoti0, mNoti1, mNoti2, mNoti3;
    private View mLoading;

    private FragmentAdapter mPageAdapter;
    private FragmentManager mFragmentManager;
    private GroupListFragment mDramaFrag;
    private CommentListFragment mCommentFrag;
    private ChatListFragment mChatFrag;
    private NoticeListFragment mNotiFrag;
    private ArrayList<ItemsFragment> mPageList = new ArrayList<>();

    private ConversationManager mConversationManager;
    private CommentsManager mCommentManager;
    private NoticeManager mNoticeManager;

    private PopupWindow mPopupRight;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFragmentManager = getFragmentManager();
        mConversationManager = ConversationManager.getInstance();
        mConversationManager.addOb(mHandler);
        mCommentManager = CommentsManager.getInstance();
        mCommentManager.addOb(mHandler);
        mCommentManager.loadDbList();
        mNoticeManager = NoticeManager.getInstance();
        mNoticeManager.addOb(mHandler);

        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mNewsView = inflater.inflate(R.layout.layout_fragment_news, container, false);
        initItems();
        mCommentManager.getSquareNoticeList();
        mNoticeManager.getWebList();

        return mNewsView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCurrentIndex == 0)
            mDramaFrag.refreshList();
        else if (mCurrentIndex == 2)
            mChatFrag.refreshList();

        if (mConversationManager.getMsgCount() == -1) {
            mConversationManager.getConversations();
        }

        mHandler.sendEmptyMessage(5);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mConversationManager.removeOb(mHandler);
        mCommentManager.removeOb(mHandler);
        mNoticeManager.removeOb(mHandler);
    }

    private void initItems() {
        // A recreated view keeps the pages, which the child manager still holds.
        if (mPageList.isEmpty()) {
            mDramaFrag = GroupListFragment.newInstance(mConversationManager);
            mPageList.add(mDramaFrag);
            mCommentFrag = CommentListFragment.newInstance(mCommentManager);
            mPageList.add(mCommentFrag);
            mChatFrag = ChatListFragment.newInstance(mConversationManager);
            mPageList.add(mChatFrag);
            mNotiFrag = NoticeListFragment.newInstance(mNoticeManager);
            mPageList.add(mNotiFrag);
        }
        mLabelItems = (LinearLayout) mNewsView.findViewById(R.id.ll_label_items);

        mVpFragment = (ViewPager) mNewsView.findViewById(R.id.fl_info_fragment);
        mPageAdapter = new FragmentAdapter(getChildFragmentManager());
        mVpFragment.setAdapter(mPageAdapter);
        mVpFragment.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        RelativeLayout items = (RelativeLayout) mLabelItems.getChildAt(mCurrentIndex);
        for (int i = 0; i < items.getChildCount(); i++) {
            items.getChildAt(i).setSelected(true);
        }
        mNewsView.findViewById(R.id.rl_news_0).setOnClickListener(this);
        mNewsView.findViewById(R.id.rl_news_1).setOnClickListener(this);
        mNewsView.findViewById(R.id.rl_news_2).setOnClickListener(this);
        mNewsView.findViewById(R.id.rl_news_3).setOnClickListener(this);
        mNewsView.findViewById(R.id.iv_top_pop).setOnClickListener(this);

        mNoti0 = mNewsView.findViewById(R.id.iv_noti_0);
        mNoti1 = mNewsView.findViewById(R.id.iv_noti_1);
        mNoti2 = mNewsView.findViewById(R.id.iv_noti_2);
        mNoti3 = mNewsView.findViewById(R.id.iv_noti_3);
        mLoading = mNewsView.findViewById(R.id.pb_default_loading);

        View contentView = View.inflate(getActivity(), R.layout.pop_top_right, null);
        contentView.findViewById(R.id.ll_top_friend).setOnClickListener(this);
        contentView.findViewById(R.id.ll_top_family).setOnClickListener(this);
        contentView.findViewById(R.id.ll_top_story).setOnClickListener(this);

        mPopupRight = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupRight.setTouchable(true);
        mPopupRight.setOutsideTouchable(true);
        mPopupRight.setBackgroundDrawable(new ColorDrawable(0));
        mPopupRight.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((MainActivity) getActivity()).hideShadow();
            }
        });
    }

    private void showPage(int index) {
        if (mCurrentIndex != index) {
            mVpFragment.setCurrentItem(index);

            RelativeLayout items1 = (RelativeLayout) mLabelItems.getChildAt(mCurrentIndex);
            for (int i = 0; i < items1.getChildCount(); i++) {
                items1.getChildAt(i).setSelected(false);
            }
            RelativeLayout items2 = (RelativeLayout) mLabelItems.getChildAt(index);
            for (int i = 0; i < items2.getChildCount(); i++) {
                items2.getChildAt(i).setSelected(true);
            }

            mCurrentIndex = index;

        }

        if (index == 1)
            mCommentManager.setReadTime();
        if (index == 3)
            mNoticeManager.setReadTime();

        mHandler.sendEmptyMessage(index);
    }

    public void openItem(int position) {
        mHandler.obtainMessage(4, position, 0).sendToTarget();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_pop:
                mPopupRight.showAsDropDown(v);
                mPopupRight.getContentView().findViewById(R.id.iv_menu_eye).setVisibility(((MainActivity) getActivity()).getEyeMode() ? View.VISIBLE : View.INVISIBLE);
                ((MainActivity) getActivity()).showShadow(false, false);
                break;

            case R.id.iv_top_family:// 家族圈
                UMUtils.markClickEvent(getActivity(), "7_familylist");
                Intent intent = new Intent(getActivity(), FamilyAllActivity.class);
                startActivity(intent);
                break;

            case R.id.rl_news_0:
                showPage(0);
                break;
            case R.id.rl_news_1:
                showPage(1);
                break;
            case R.id.rl_news_2:
                showPage(2);
                break;
            case R.id.rl_news_3:
                showPage(3);
                break;

            case R.id.ll_top_friend:
                IMUIHelper.openFriendSearchActivity(getActivity());
                mPopupRight.dismiss();
                break;
            case R.id.ll_top_family:
                IMUIHelper.openFamilySearchActivity(getActivity());
                mPopupRight.dismiss();
                break;
            case R.id.ll_top_story:
                startActivity(new Intent(getActivity(), SearchStoryActivity.class));
                mPopupRight.dismiss();
                break;
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {

            if (!hasMessages(5)) {
                sendEmptyMessageDelayed(5, 1000);
            }

            switch (msg.what) {
                case 0:
                    if (mCurrentIndex != 0 && mDramaFrag.getUnreadCount() > 0) {
                        mNoti0.setVisibility(View.VISIBLE);
                    } else mNoti0.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    if (mCurrentIndex != 1 && mCommentManager.getMsgCount() > 0) {
                        mNoti1.setVisibility(View.VISIBLE);
                    } else {
                        mCommentManager.setReadTime();
                        mNoti1.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:
                    if (mCurrentIndex != 2 && mChatFrag.getUnreadCount() > 0) {
                        mNoti2.setVisibility(View.VISIBLE);
                    } else mNoti2.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    if (mCurrentIndex != 3 && mNoticeManager.getMsgCount() > 0)
                        mNoti3.setVisibility(View.VISIBLE);
                    else {
                        mNoti3.setVisibility(View.INVISIBLE);
                        mNoticeManager.setReadTime();
                    }
                    break;
                case 4:
                    switch (msg.arg1) {
                        case 1:
                            mNewsView.findViewById(R.id.rl_news_1).performClick();
                            break;
                        case 2:
                            mNewsView.findViewById(R.id.rl_news_2).performClick();
                            break;
                        case 3:
                            mNewsView.findViewById(R.id.rl_news_3).performClick();
                            break;
                        default:
                            mNewsView.findViewById(R.id.rl_news_0).performClick();
                            break;
                    }
                    break;
                case 5:
                    int unread = mCommentManager.getMsgCount() + mNoticeManager.getMsgCount() + mDramaFrag.getUnreadCount() + mChatFrag.getUnreadCount();
                    MainActivity act = (MainActivity) getActivity();
                    if (act != null)
                        act.setUnreadMessageCnt(unread);
                    removeMessages(5);
                    break;

                case 1008:
                    mConversationManager.refreshList();
                    break;
                case 1011:
                case 1012:
                    mCommentFrag.refreshList();
                    sendEmptyMessage(1);
                    break;
                case 1021:
                case 1024:
                case 1025:
                case 1026:
                    sendEmptyMessage(3);
                    mNotiFrag.refreshList();
                    break;

                case 1001:
                case 1002:
                    mDramaFrag.refreshList();
                    mChatFrag.refreshList();
                    sendEmptyMessageDelayed(0, mCurrentIndex == 0 ? 0 : 200);
                    sendEmptyMessageDelayed(2, mCurrentIndex == 2 ? 0 : 200);
                    break;
                // refresh requests: arg1 is the index of the page to refresh
                case 1003:
                case 1004:
                case 1005:
                case 1006:
                case 1007:
                case 2009:
                    removeMessages(msg.arg1);
                    sendEmptyMessageDelayed(msg.arg1, 200);
                    mPageList.get(msg.arg1).refreshList();
                    break;
                case 1027:
                    if (msg.obj != null && msg.obj instanceof String)
                        Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getActivity(), "请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    class FragmentAdapter extends FragmentPagerAdapter {
        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mPageList == null ? null : mPageList.get(position);
        }

        @Override
        public int getCount() {
            return mPageList == null ? 0 : mPageList.size();
        }

    }

    public void onEventMainThread(RongEvents event) {
        switch (event.type) {
            case RE_MSG_RECALL:
                if (event.object != null) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(2009, mCurrentIndex, 0), 500);
                }
                break;
            default:
                break;
        }

    }

    /**
     * @Description 处理事件监听
     */
    public void onEventMainThread(LoginEvent event) {
        switch (event) {
            case Login_Success:
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mConversationManager.getConversations();
                    }
                }, 1000);
                break;
        }
    }

    public void onEventMainThread(FamilyNoticeEvent event) {
        switch (event.eventType) {
            case TYPE_DELETE:
                if (!TextUtils.isEmpty(event.uid)) {
                    DBInterface.instance().deleteInfoConEntity(event.uid);
                }
                break;
        }
    }

    public void onEventMainThread(AuthEvent event) {
        if (mLoading == null) return;
        switch (event.eventType) {
            case TYPE_LOADIND:
                mLoading.setVisibility(View.VISIBLE);
                break;
            case TYPE_END:
                mLoading.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public void onEventMainThread(FriendEvent event) {
        switch (event.eventType) {
            case TYPE_MASTER_DEL:
                mNoticeManager.getWebList();
                mHandler.sendEmptyMessage(3);
                break;
            case TYPE_REMARK:
                mChatFrag.refreshList();
                mHandler.sendEmptyMessage(2);
                break;
            case TYPE_DELETE:
                mNoticeManager.getWebList();
                mHandler.sendEmptyMessage(3);
                break;
        }
    }
}
