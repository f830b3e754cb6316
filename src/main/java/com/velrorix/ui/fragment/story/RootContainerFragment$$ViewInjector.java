/*
 * Binds the three views a RootContainerFragment uses: inject looks each one up by id in source
 * through the finder and casts it into the target's field, and reset sets those same fields back
 * to null once the fragment's views are gone.
 */
package com.velrorix.ui.fragment.story;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.velrorix.R;
import com.velrorix.ui.widget.TabButtonE;

public class RootContainerFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.velrorix.ui.fragment.story.RootContainerFragment target, Object source) {
    View view;
    // The text names the field the finder reports when the id is missing, so the layout must hold
    // all three ids before inject runs.
    view = finder.findRequiredView(source, R.id.iv_top_pop, "field 'iv_top_pop'");
    target.iv_top_pop = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tab1_storycontainer, "field 'tab1'");
    target.tab1 = (TabButtonE) view;
    view = finder.findRequiredView(source, R.id.tab2_storycontainer, "field 'tab2'");
    target.tab2 = (TabButtonE) view;
  }

  public static void reset(com.velrorix.ui.fragment.story.RootContainerFragment target) {
    target.iv_top_pop = null;
    target.tab1 = null;
    target.tab2 = null;
  }
}
