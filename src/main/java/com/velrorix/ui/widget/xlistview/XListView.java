package com.velrorix.ui.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The story reader's list. Its screen switches pulling to refresh and to load off and loads on
 * reaching the end itself, so both switches keep the plain ListView.
 */
public class XListView extends ListView {
    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullRefreshEnable(boolean enable) {
    }

    public void setPullLoadEnable(boolean enable) {
    }
}
