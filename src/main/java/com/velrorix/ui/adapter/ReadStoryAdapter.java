package com.velrorix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrorix.JsonBean.StoryContent;
import com.velrorix.R;

import java.util.List;

/**
 * The messages of a story being read: who speaks, and what.
 */
public class ReadStoryAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<StoryContent.ContentlistEntity> mList;

    public ReadStoryAdapter(Context context, List<StoryContent.ContentlistEntity> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : View.inflate(mContext, R.layout.item_read, null);
        StoryContent.ContentlistEntity msg = mList.get(position);
        ((TextView) v.findViewById(R.id.tv_read_name)).setText(msg.getName());
        ((TextView) v.findViewById(R.id.tv_read_content)).setText(msg.getContent());
        return v;
    }
}
