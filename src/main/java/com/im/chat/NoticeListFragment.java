package com.im.chat;

import com.im.basemng.NoticeManager;

import org.json.JSONObject;

import java.util.List;

/**
 * The messages centre's notices (friend, cast and family requests), shown as the comment notices
 * are.
 */
public class NoticeListFragment extends CommentListFragment {
    private NoticeManager mNotices;

    public static NoticeListFragment newInstance(NoticeManager manager) {
        NoticeListFragment f = new NoticeListFragment();
        f.mNotices = manager;
        return f;
    }

    @Override
    protected List<JSONObject> getItems() {
        return mNotices.getList();
    }
}
