/*
 * Shows a flat list of stories in which some rows also carry a section title. mTypes holds section
 * titles with the row position where each one starts, and getView matches the row's position
 * against them. A tap on a row opens the story whose id is stored in the row's tag.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velrorix.JsonBean.RecommandJsonBean.SelectedcontentsEntity.StorysEntity;
import com.velrorix.R;
import com.velrorix.ui.fragment.story.SelectionFragment;
import com.velrorix.utils.IMUIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The stories of a list, each with its title and introduction; the first story of a section shows
 * the section's title above it. A tap opens the story.
 */
public class SelectionAdapter extends ArrayAdapter<StorysEntity> implements View.OnClickListener {
    /**
     * Section starts keyed by row position; the list is empty until setTypeData is called.
     */
    private List<SelectionFragment.RecommandEntity> mTypes = new ArrayList<>();

    public SelectionAdapter(Context context, List<StorysEntity> list) {
        super(context, R.layout.item_story, list);
    }

    public void setTypeData(List<SelectionFragment.RecommandEntity> types) {
        // No redraw is triggered here.
        mTypes = types;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : View.inflate(getContext(), R.layout.item_story, null);
        StorysEntity story = getItem(position);
        TextView section = (TextView) v.findViewById(R.id.tv_story_section);
        // Hidden first because a recycled row may still show an earlier section's title.
        section.setVisibility(View.GONE);
        for (SelectionFragment.RecommandEntity type : mTypes) {
            // Every entry is checked, and when two entries share a position the later title stays.
            // Entries at positions 0 and 4 put titles above rows 0 and 4 only.
            if (type.getPosition() == position) {
                section.setText(type.getTitle());
                section.setVisibility(View.VISIBLE);
            }
        }
        ((TextView) v.findViewById(R.id.tv_story_title)).setText(story.getTitle());
        ((TextView) v.findViewById(R.id.tv_story_intro)).setText(story.getIntro());
        View item = v.findViewById(R.id.ll_story_item);
        // The tag carries the story id to onClick; the adapter itself is the listener for every
        // row.
        item.setTag(story.getStoryid());
        item.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        IMUIHelper.openStoryDetail(getContext(), (String) v.getTag());
    }
}
