package com.velrorix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text tab of a top bar; the selected one takes its selected colour.
 */
public class TabButtonE extends TextView {

    public TabButtonE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        setText(title);
    }

    public void setButtonSelect(boolean select) {
        setSelected(select);
    }
}
