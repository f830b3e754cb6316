/*
 * Lists the JSON notices of a CommentsManager. Each row shows the notice's content and its time
 * formatted as month-day hour:minute. The manager comes from newInstance, and NoticeListFragment
 * reuses all of this with a NoticeManager.
 */
package com.im.chat;

import android.text.format.DateFormat;
import android.widget.TextView;

import com.im.basemng.CommentsManager;
import com.im.layouts.ItemsFragment;

import org.json.JSONObject;

import java.util.List;

/**
 * The messages centre's comment notices of the square, newest first, with their time.
 */
public class CommentListFragment extends ItemsFragment {
    protected CommentsManager mManager;

    public static CommentListFragment newInstance(CommentsManager manager) {
        CommentListFragment f = new CommentListFragment();
        f.mManager = manager;
        return f;
    }

    @Override
    protected List<JSONObject> getItems() {
        return mManager.getList();
    }

    @Override
    protected void bind(Object item, TextView title, TextView text) {
        title.setText(((JSONObject) item).optString("content"));
        // A notice without a time gives 0 from optLong, which formats as the epoch start in the
        // device's zone.
        text.setText(DateFormat.format("MM-dd HH:mm", ((JSONObject) item).optLong("time")));
    }
}
