/*
 * Lists the square's posts fetched from the server for the order in mCurrentOrder. onCreateView
 * builds the list and loads once, and setOrder changes the order and reloads while the fragment is
 * attached. Each reply is parsed with Gson into TopicList, and only a result of "200" replaces the
 * list's rows.
 */
package com.velrorix.ui.fragment.square;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The square's topic posts in the order chosen (default: newest, comment: most commented,
 * favor: most liked), each with its comment and like counts.
 */
public class SquareListFragment extends Fragment {
    /**
     * Sent as the order query parameter; a value set before the view exists is used by the first
     * load.
     */
    public String mCurrentOrder = "default";
    private ArrayAdapter<Topic> mAdapter;
    private TextView mEmpty;

    /**
     * Gson fills these fields by name from the JSON reply.
     */
    static class Topic {
        String title;
        int comments, favors;
    }

    static class TopicList {
        String result;
        List<Topic> topics;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        ListView listView = (ListView) v.findViewById(R.id.lv_list);
        mEmpty = (TextView) v.findViewById(R.id.tv_list_empty);
        mAdapter = new ArrayAdapter<Topic>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<Topic>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses the two-line row and sets text1 from
                // Topic.toString; both lines are overwritten right after.
                View row = super.getView(position, convertView, parent);
                Topic t = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(t.title);
                ((TextView) row.findViewById(android.R.id.text2)).setText(getString(R.string.square_counts, t.comments, t.favors));
                return row;
            }
        };
        listView.setAdapter(mAdapter);
        // The empty view shows whenever the adapter has no rows.
        listView.setEmptyView(mEmpty);
        load();
        return v;
    }

    /** Shows the posts in this order (reloaded at once when the list is on screen). */
    public void setOrder(String order) {
        mCurrentOrder = order;
        // Before onCreateView the adapter is null, and the load there then uses the stored order.
        if (mAdapter != null && isAdded()) load();
    }

    private void load() {
        // Each call starts a new request, with the order appended to the query string as it is.
        OkHttpClientManager.getAsyn("http://app.example/api/v3/square/list?order=" + mCurrentOrder, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    TopicList list = new Gson().fromJson(response, TopicList.class);
                    // Any other result leaves the rows as they were.
                    if ("200".equals(list.result)) {
                        mAdapter.clear();
                        mAdapter.addAll(list.topics);
                    }
                } catch (Exception e) {
                }
                // The empty text is set after any reply, even one that failed to parse, so an
                // empty list shows square_empty; a request error shows network_err instead.
                mEmpty.setText(R.string.square_empty);
            }

            @Override
            public void onError(Request request, Exception e) {
                mEmpty.setText(R.string.network_err);
            }
        });
    }
}
