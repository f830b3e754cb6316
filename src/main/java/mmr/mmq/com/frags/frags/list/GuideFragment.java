/*
 * Shows recommended users one page at a time in a ViewPager that the user cannot swipe. Tapping
 * one of three preset reply texts sends that text as a chat message to the current page's user,
 * and then moves on. getGuidInfo fetches the list and posts it to the handler, which gives it to
 * GuideAdapter. The adapter receives this fragment, whose onClick handles the reply views. After
 * the last page, the host activity finishes.
 */
package mmr.mmq.com.frags.frags.list;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.message.TextMessage;

import java.util.ArrayList;

import libs.im.com.build.model.MessageModel;
import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.ResultCallback;

import making.mf.com.mmlib.R;

import mmr.mmq.com.adapter.adapter.GuideAdapter;
import mmr.mmq.com.frags.frags.EventFragment;

import plugin.im.entity.entity.data.entity.UserEntity;
import plugin.im.entity.entity.data.struct.GuideResult;
import libs.im.com.build.nwork.RequestConfig;

/**
 * 推荐交友列表
 */

public class GuideFragment extends EventFragment {
    private ViewPager pager;
    private MessageModel mModel;
    private GuideAdapter gAdapter;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        // Replaces the adapter data with the fetched list; a null list leaves the
                        // pages unchanged.
                        gAdapter.setData((ArrayList) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_guide, null);
        initView(view, "缘分推荐");
        return view;
    }

    @Override
    protected void initView(View view, String name) {
        super.initView(view, name);

        view.findViewById(R.id.iv_common_back).setVisibility(View.GONE);

        mModel = MessageModel.getInstance();
        pager = (ViewPager) view.findViewById(R.id.vp_guide_question);
        // Consuming every touch and drag event blocks manual paging, so pages change only through
        // onClick.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        pager.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                return true;
            }
        });

        gAdapter = new GuideAdapter(getActivity(), this);
        pager.setAdapter(gAdapter);

        getGuidInfo();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_guide_q0 || view.getId() == R.id.tv_guide_q1 || view.getId() == R.id.tv_guide_q2) {
            // Sends only when the adapter has user info for the current page. The pager advances
            // either way, and past the last page the activity is closed.
            int index = pager.getCurrentItem();
            UserEntity info = gAdapter.getInfo(index);
            if (info != null) {
                TextMessage msg = TextMessage.obtain(((TextView) view).getText().toString());
                UserEntity user = mUserModel.getUserInfo();
                msg.setUserInfo(user.getMsgUser());
                // The extra is built by MessageModel from the recipient's message-user object and
                // sent along with the text.
                msg.setExtra(mModel.getExtraString(info.getMsgUser()));
                mModel.sendMessage(info.getId(), msg);
            }
            if (index + 1 < gAdapter.getCount()) {
                pager.setCurrentItem(index + 1);
            } else {
                getActivity().finish();
            }
        }
    }

    public void getGuidInfo() {
        // Only a response marked OK reaches the adapter, through handler message 0.
        HttpUtils.get(RequestConfig.Url_Guide_G, new ResultCallback<GuideResult>() {
            @Override
            public void onSuccess(GuideResult response) {
                if (response.isRequestOk()) {
                    if (mHandler != null) {
                        mHandler.obtainMessage(0, response.getList()).sendToTarget();
                    }
                }
            }
        });
    }
}
