/*
 * Shows the user's friends as groups in an expandable list, above two entry rows and a footer icon
 * that open other screens. onCreateView inflates the layout, binds the widgets, wires the
 * listeners and the adapter, then asks the group manager for the friend list and hands it
 * mHandler. EventBus events arrive on the main thread. Group refresh or update events reload the
 * adapter from the manager, and remark events are passed to mHandler as message 1. The fragment
 * registers with EventBus in onCreate and unregisters in onDestroy, so it receives events for its
 * whole lifetime, not only while its view exists.
 */
package com.velrorix.ui.fragment.other;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.im.basemng.FriendGroupManager;
import com.im.chat.ChatListFragment;
import com.im.chat.CommentListFragment;
import com.im.chat.GroupListFragment;
import com.im.chat.NoticeListFragment;
import com.im.utils.FriendGroupEvent;
import com.velrorix.JsonBean.FG_GroupJsonBean;
import com.velrorix.R;
import com.velrorix.imservice.event.FriendEvent;
import com.velrorix.ui.adapter.MyExpandableListAdapter;
import com.velrorix.ui.fragment.base.XYBaseFragment;
import com.velrorix.ui.widget.popupwindow.FriendGroupManagerPop;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.UMUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

public class FriendFragment extends XYBaseFragment implements View.OnClickListener {
    @InjectView(R.id.ll_family_list)
    LinearLayout ll_family_list;
    @InjectView(R.id.ll_story_list)
    LinearLayout ll_story_list;
    @InjectView(R.id.expandableListView)
    ExpandableListView expandableListView;
    @InjectView(R.id.progress_bar)
    ProgressBar progress_bar;
    private NoticeListFragment mNotiFrag;
    private GroupListFragment mDramaFrag;
    private CommentListFragment mCommentFrag;
    private ChatListFragment mChatFrag;
    private FragmentManager mFragmentManager;
    private int mCurrentIndex = 0;
    private View footerView;
    private ImageView iv_friend_group_manager;
    private MyExpandableListAdapter adapter;
    private FriendGroupManagerPop pop;
    private FriendGroupManager friendGroupManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentManager = getFragmentManager();
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ff_fragment_friend, container, false);
        // The top bar is forced visible here, and only its left icon gets this fragment as its
        // click listener.
        v.findViewById(R.id.rl_friend_top).setVisibility(View.VISIBLE);
        ImageView icon = (ImageView) v.findViewById(R.id.iv_top_left);
        icon.setOnClickListener(this);
        // Binding has to come before initView, which uses the injected fields straight away.
        ButterKnife.inject(this, v);
        initView();
        initData();
        return v;
    }

    private void initView() {
        initFootView();
        // initFootView has to run first, because it creates both the footer and the manager icon
        // that gets a listener below. The footer is added before setAdapter, so it is in place
        // when the groups are first shown.
        expandableListView.addFooterView(footerView);
        progress_bar.setVisibility(View.INVISIBLE);
        ll_family_list.setOnClickListener(this);
        ll_story_list.setOnClickListener(this);
        iv_friend_group_manager.setOnClickListener(this);
        // This one popup instance is shared by every long press and by the footer icon's action.
        pop = new FriendGroupManagerPop(getActivity());
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        adapter = new MyExpandableListAdapter(getActivity());
        expandableListView.setAdapter(adapter);

        expandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is anchored to the pressed row, and returning true consumes the long
                // press.
                pop.show(view);
                return true;
            }
        });

    }

    private void initData() {
        //获取全部好友，带有组
        friendGroupManager = FriendGroupManager.getInstance();
        // The manager receives mHandler so its result can come back to this fragment. Case 0 of
        // handleMessage rebuilds the list from the manager's groups.
        friendGroupManager.getFriendListWithGroupOK(mHandler);
    }


    private void initFootView() {
        // The footer is inflated with no parent, because addFooterView attaches it to the list
        // later.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_friend_footer, null);
        iv_friend_group_manager = (ImageView) footerView.findViewById(R.id.iv_friend_group_manager);

    }
    @Override
    public void onDestroy() {
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void refreshUI(){
        // Reads whatever groups the manager holds right now and gives them to the adapter.
        List<FG_GroupJsonBean> group = friendGroupManager.getGroup();
        adapter.setData(group);
    }

    public void onEventMainThread(FriendGroupEvent friendGroupEvent) {
        // REFRESH and UPDATE_SUCCESS fall through to the same reload, and any other event type is
        // ignored.
        switch (friendGroupEvent.event) {
            case REFRESH:
            case UPDATE_SUCCESS:
                refreshUI();
                break;
        }
    }

    public void onEventMainThread(FriendEvent event) {
        switch (event.eventType) {
            case TYPE_REMARK:
                // Message 1 carries the uid from the event into handleMessage, where it is passed
                // to adapter.remarkName. Other event types leave the list unchanged.
                mHandler.obtainMessage(1,event.uid).sendToTarget();
                return;
        }
    }

    @Override
    public void onClick(View v) {
        // The family and story rows each record a click event before opening their screen.
        // left_btn and right_btn both open friend search.
        switch (v.getId()) {
            case R.id.ll_family_list:
                UMUtils.markClickEvent(getActivity(),"7_familylist_card");
                IMUIHelper.openHisfamilyActivity(getActivity());
                break;
            case R.id.ll_story_list:
                UMUtils.markClickEvent(getActivity(),"7_film_card");
                IMUIHelper.openHisplayActivity(getActivity());
                break;
            case R.id.iv_friend_group_manager:
                UMUtils.markClickEvent(getActivity(),"7_group_1");
                pop.openFriendGroupManagerActivity();
                break;
            case R.id.left_btn:
                IMUIHelper.openFriendSearchActivity(getActivity());
                break;
            case R.id.right_btn:
                IMUIHelper.openFriendSearchActivity(getActivity());
                break;
        }
    }

    // what 0: reload the whole group list; what 1: apply a remark name change
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    adapter.setData(friendGroupManager.getGroup());
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    // A message 1 whose obj is null is dropped. Otherwise the string form of the
                    // uid is passed on.
                    if(msg.obj!=null){
                        adapter.remarkName(msg.obj.toString());
                    }

                    break;

            }
        }
    };

}
