/*
 * Shows one channel's stories in a list. Each time the view is made, the list and its empty text
 * are bound to one shared list, and the channel's stories are fetched in the background. A good
 * reply replaces the list with the stories of all its sections in order. Either way, the empty
 * text then tells the user whether the load failed or the channel has no stories.
 */
package com.velrorix.ui.fragment.story;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.RecommandJsonBean;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.adapter.SelectionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the theater: the stories of the channel given as the "type" argument (its node id).
 */
public class StoryListFragment extends Fragment {
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place, never
     * replaced, and notifyDataSetChanged makes the adapter show the change.
     */
    private final List<RecommandJsonBean.SelectedcontentsEntity.StorysEntity> mList = new ArrayList<>();
    private SelectionAdapter mAdapter;
    private TextView mEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        ListView listView = (ListView) v.findViewById(R.id.lv_list);
        mEmpty = (TextView) v.findViewById(R.id.tv_list_empty);
        mAdapter = new SelectionAdapter(getActivity(), mList);
        listView.setAdapter(mAdapter);
        listView.setEmptyView(mEmpty);
        // Runs on every view creation, so coming back to the page fetches again and replaces what
        // the list held.
        load();
        return v;
    }

    private void load() {
        // The fragment's arguments must hold the "type" string; without arguments this line fails
        // before any request is sent.
        OkHttpClientManager.getAsyn("http://app.example/api/v3/drama/list?type=" + getArguments().getString("type"), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    RecommandJsonBean bean = new Gson().fromJson(response, RecommandJsonBean.class);
                    // Only a result of "200" changes the list; any other reply, or a parse error
                    // caught below, leaves the old stories as they were.
                    if ("200".equals(bean.getResult())) {
                        mList.clear();
                        for (RecommandJsonBean.SelectedcontentsEntity section : bean.getSelectedcontents()) {
                            mList.addAll(section.getStorys());
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
                // Set after every reply, good or not; the text is only seen while the list is
                // empty, since it is the list's empty view.
                mEmpty.setText(R.string.story_list_empty);
            }

            @Override
            public void onError(Request request, Exception e) {
                mEmpty.setText(R.string.network_err);
            }
        });
    }
}
