package com.im.chat;

import com.im.basemng.NoticeManager;

/**
 * The messages centre's notices (friend, cast and family requests), shown as the comment notices
 * are.
 */
public class NoticeListFragment extends CommentListFragment {

    public static NoticeListFragment newInstance(NoticeManager manager) {
        NoticeListFragment f = new NoticeListFragment();
        f.mManager = manager;
        return f;
    }
}
