package com.velrorix.ui.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.velrorix.DB.DBInterface;
import com.velrorix.DB.entity.NodesEntity;
import com.velrorix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The theater's channel panel: all channels of one entity type. A tap chooses one; on folding,
 * resetDbData stores the shown channels with the chosen one last, the one the theater shows.
 */
public class ChannelSelectMore extends GridLayout {
    private List<NodesEntity> mList = new ArrayList<>();
    private String mEntityType;
    private String mChosenId;
    private boolean mChanged;

    public ChannelSelectMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(4);
    }

    public void setData(List<NodesEntity> list, String entityType, boolean markShown) {
        mList = list;
        mEntityType = entityType;
        // The theater shows the last of the stored channels, else the last of all.
        List<NodesEntity> shown = DBInterface.instance().loadAllNodesEntityByEntityType(entityType);
        if (shown.isEmpty()) shown = list;
        mChosenId = markShown && !shown.isEmpty() ? shown.get(shown.size() - 1).getId() : null;
        removeAllViews();
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        for (final NodesEntity node : list) {
            TextView item = new TextView(getContext());
            item.setText(node.getName());
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            item.setTextColor(getResources().getColorStateList(R.color.tab_text_e));
            item.setSelected(TextUtils.equals(node.getId(), mChosenId));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChanged = mChanged || !TextUtils.equals(node.getId(), mChosenId);
                    mChosenId = node.getId();
                    for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(getChildAt(i) == v);
                }
            });
            addView(item);
        }
    }

    public boolean getIsChanged() {
        return mChanged;
    }

    public void setIsChanged(boolean changed) {
        mChanged = changed;
    }

    /** Stores the channels of this type in show order, the chosen one last. */
    public void resetDbData() {
        List<NodesEntity> order = new ArrayList<>();
        NodesEntity chosen = null;
        for (NodesEntity node : mList) {
            if (TextUtils.equals(node.getId(), mChosenId)) chosen = node;
            else order.add(node);
        }
        if (chosen != null) order.add(chosen);
        DBInterface.instance().replaceNodesEntityByEntityType(mEntityType, order);
    }
}
