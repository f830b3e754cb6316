/*
 * Copies four widgets out of an already inflated source into the fragment's package-visible
 * fields, and reset later sets the same fields back to null. inject must run after the layout
 * exists.
 */
package com.velrorix.ui.fragment.other;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.velrorix.R;

public class FriendFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.velrorix.ui.fragment.other.FriendFragment target, Object source) {
    View view;
    // The text naming the field is handed to ButterKnife, which uses it in the error it raises
    // when the id is missing from the source.
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progress_bar'");
    target.progress_bar = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.ll_family_list, "field 'll_family_list'");
    target.ll_family_list = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_story_list, "field 'll_story_list'");
    target.ll_story_list = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.expandableListView, "field 'expandableListView'");
    target.expandableListView = (ExpandableListView) view;
  }

  public static void reset(com.velrorix.ui.fragment.other.FriendFragment target) {
    target.progress_bar = null;
    target.ll_family_list = null;
    target.ll_story_list = null;
    target.expandableListView = null;
  }
}
