/*
 * Feeds an expandable list with friend groups as parents and their members as children, all read
 * straight from the group beans held in mGroups. setData swaps the list and redraws it, and the
 * count, item and view methods index into that list by group and child position.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.velrorix.JsonBean.FG_FriendJsonBean;
import com.velrorix.JsonBean.FG_GroupJsonBean;
import com.velrorix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend groups (name and member count) with their friends (remark name, else real name).
 * Each row carries its group or friend as its tag.
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    /**
     * Never null, because setData replaces a null argument with an empty list.
     */
    private List<FG_GroupJsonBean> mGroups = new ArrayList<>();

    public MyExpandableListAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<FG_GroupJsonBean> groups) {
        // The caller's list is kept rather than copied, so later edits to its beans show on the
        // next redraw.
        mGroups = groups == null ? new ArrayList<FG_GroupJsonBean>() : groups;
        notifyDataSetChanged();
    }

    /** Shows a friend's changed remark name; the rows read the names from the shared beans. */
    public void remarkName(String uid) {
        // Only redraws; uid is not used, and each row reads its name from the beans again.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group's child count is the size of its groupmembers list.
        return mGroups.get(groupPosition).groupmembers.size();
    }

    @Override
    public FG_GroupJsonBean getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public FG_FriendJsonBean getChild(int groupPosition, int childPosition) {
        return mGroups.get(groupPosition).groupmembers.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; the layout's root must be a TextView for the
        // cast to hold.
        TextView v = (TextView) (convertView != null ? convertView : View.inflate(mContext, R.layout.item_friend_group, null));
        FG_GroupJsonBean group = getGroup(groupPosition);
        // A group named "Family" with three members reads "Family (3)".
        v.setText(group.getGroupname() + " (" + group.groupmembers.size() + ")");
        // The selected state follows expansion, so a state-dependent drawable can show the group
        // as open or closed.
        v.setSelected(isExpanded);
        v.setTag(group);
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView v = (TextView) (convertView != null ? convertView : View.inflate(mContext, R.layout.item_friend, null));
        FG_FriendJsonBean friend = getChild(groupPosition, childPosition);
        // The remark name wins when it is neither null nor empty; otherwise the real name is
        // shown.
        v.setText(TextUtils.isEmpty(friend.getMarkname()) ? friend.getRealname() : friend.getMarkname());
        v.setTag(friend);
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
