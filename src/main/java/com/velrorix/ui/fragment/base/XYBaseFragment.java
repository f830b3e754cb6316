package com.velrorix.ui.fragment.base;

import android.support.v4.app.Fragment;

/**
 * Base of the main screen's tab fragments.
 */
public class XYBaseFragment extends Fragment {
    /** The page name the analytics service records for this tab. */
    public String getUmengMark() {
        return getClass().getSimpleName();
    }
}
