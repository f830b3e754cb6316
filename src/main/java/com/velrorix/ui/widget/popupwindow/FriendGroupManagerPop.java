/*
 * A popup of friend group actions. show, on a long-pressed friend's row, lists every group but the
 * friend's own; tapping one moves the friend there and closes the popup.
 * openFriendGroupManagerActivity lists all groups with their member counts, centred on the screen.
 * Both clear and refill the same item box through addItem.
 */
package com.velrorix.ui.widget.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.im.basemng.FriendGroupManager;
import com.velrorix.JsonBean.FG_FriendJsonBean;
import com.velrorix.JsonBean.FG_GroupJsonBean;
import com.velrorix.R;

/**
 * The friend groups popup: on a long-pressed friend it offers the other groups to move the friend
 * to; from the footer it lists the groups with their member counts.
 */
public class FriendGroupManagerPop extends PopupWindow {
    private final Activity mAct;
    private final LinearLayout mItems;

    public FriendGroupManagerPop(Activity act) {
        // Focusable, so the popup takes touches and the back key while it shows.
        super(View.inflate(act, R.layout.pop_friend_group, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mAct = act;
        mItems = (LinearLayout) getContentView().findViewById(R.id.ll_pop_groups);
        setOutsideTouchable(true);
        // A background, even a clear one, lets the outside touches set above close the popup.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /** A long-pressed row: a friend's row offers the other groups; a group's row does nothing. */
    public void show(View row) {
        if (!(row.getTag() instanceof FG_FriendJsonBean)) return;
        final String uid = ((FG_FriendJsonBean) row.getTag()).getUserid();
        final FG_GroupJsonBean from = FriendGroupManager.getInstance().getGroupByUid(uid);
        mItems.removeAllViews();
        for (final FG_GroupJsonBean g : FriendGroupManager.getInstance().getGroup()) {
            // Compared by reference, so it skips only the group object the manager returned for
            // this friend.
            if (g == from) continue;
            addItem(mAct.getString(R.string.friend_move_to, g.getGroupname())).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // from and g are fixed per item when the popup opens, so the move uses the
                    // groups as they were then.
                    FriendGroupManager.getInstance().changeGroup(uid, from.getGroupid(), g.getGroupid());
                    dismiss();
                }
            });
        }
        // Opens below the row, shifted a third of its width right and half its height up; a 900 by
        // 120 row gives offsets of 300 and -60.
        showAsDropDown(row, row.getWidth() / 3, -row.getHeight() / 2);
    }

    public void openFriendGroupManagerActivity() {
        mItems.removeAllViews();
        for (FG_GroupJsonBean g : FriendGroupManager.getInstance().getGroup()) {
            // Items from this list get no click listener, so tapping one does nothing.
            addItem(g.getGroupname() + " (" + g.groupmembers.size() + ")");
        }
        showAtLocation(mAct.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    private TextView addItem(String text) {
        TextView item = (TextView) View.inflate(mAct, R.layout.item_friend_group, null);
        item.setText(text);
        mItems.addView(item);
        return item;
    }
}
