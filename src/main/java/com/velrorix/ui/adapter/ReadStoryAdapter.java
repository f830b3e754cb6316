/*
 * Fills each row of a story reading list with the speaker's name and the line's text from the
 * adapter's ContentlistEntity items.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velrorix.JsonBean.StoryContent;
import com.velrorix.R;

import java.util.List;

/**
 * The messages of a story being read: who speaks, and what.
 */
public class ReadStoryAdapter extends ArrayAdapter<StoryContent.ContentlistEntity> {

    public ReadStoryAdapter(Context context, List<StoryContent.ContentlistEntity> list) {
        // The same layout id is given to ArrayAdapter, but getView below inflates that layout
        // itself.
        super(context, R.layout.item_read, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and both its text views are overwritten, so no earlier item's
        // text remains.
        View v = convertView != null ? convertView : View.inflate(getContext(), R.layout.item_read, null);
        StoryContent.ContentlistEntity msg = getItem(position);
        ((TextView) v.findViewById(R.id.tv_read_name)).setText(msg.getName());
        ((TextView) v.findViewById(R.id.tv_read_content)).setText(msg.getContent());
        return v;
    }
}
