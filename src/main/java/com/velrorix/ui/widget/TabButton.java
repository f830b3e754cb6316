/*
 * One tab of the main screen, drawn in code: an icon above a title, with an unread badge on top.
 * The caller sets the tab's index and its two icons, and setSelectedButton switches between them.
 * A tap passes the index to the hosting MainActivity.
 */
package com.velrorix.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.ui.activity.other.MainActivity;

/**
 * One tab of the main screen: its image and title, the unread count; a tap selects its tab.
 */
public class TabButton extends FrameLayout implements View.OnClickListener {
    private final ImageView mImage;
    private final TextView mTitle, mUnread;
    private Drawable mSelected, mUnselected;
    private int mIndex;

    /**
     * Builds the whole view in code: a centred vertical box with a 26dp icon and the title fills
     * the frame, and the hidden badge is laid over it, centred at the top.
     */
    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        mImage = new ImageView(context);
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        // A colour state list, so the title's colour follows the selected state that
        // setSelectedButton sets.
        mTitle.setTextColor(getResources().getColorStateList(R.color.tab_text_e));
        box.addView(mImage, new LinearLayout.LayoutParams(dp(26), dp(26)));
        box.addView(mTitle);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mUnread = new TextView(context);
        mUnread.setTextColor(0xFFFFFFFF);
        mUnread.setTextSize(10);
        mUnread.setGravity(Gravity.CENTER);
        mUnread.setBackgroundResource(R.drawable.bg_msg_count);
        mUnread.setVisibility(GONE);
        addView(mUnread, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        // Moves the badge 14dp right of centre so it sits over the icon's corner rather than
        // across its middle.
        mUnread.setTranslationX(dp(14));
        setOnClickListener(this);
    }

    /**
     * Truncates rather than rounds: at density 1.5, dp(26) is 39 pixels and dp(14) is 21.
     */
    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public void setSelectedImage(Drawable drawable) {
        mSelected = drawable;
    }

    /**
     * The icon only changes now when the tab is not selected; a selected tab keeps its selected
     * icon until setSelectedButton(false).
     */
    public void setUnselectedImage(Drawable drawable) {
        mUnselected = drawable;
        if (!isSelected()) mImage.setImageDrawable(drawable);
    }

    /**
     * Set both icons first; an icon that was never set shows as nothing.
     */
    public void setSelectedButton(boolean selected) {
        setSelected(selected);
        mImage.setImageDrawable(selected ? mSelected : mUnselected);
    }

    /** Shows the count, "99+" above 99, or nothing at 0. */
    public void setUnreadNotify(int count) {
        // For example, 5 shows "5" and 150 shows "99+"; 0 or a negative count hides the badge,
        // whatever its text.
        mUnread.setText(count > 99 ? "99+" : String.valueOf(count));
        mUnread.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // Does nothing unless the view's context is a MainActivity.
        if (getContext() instanceof MainActivity) ((MainActivity) getContext()).setFragmentIndicator(mIndex);
    }
}
