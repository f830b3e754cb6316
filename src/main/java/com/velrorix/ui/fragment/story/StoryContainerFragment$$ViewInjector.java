/*
 * Binds the pager and the two channel pickers of a StoryContainerFragment: inject finds each
 * required view by id in source and casts it into the target's field, and reset clears those
 * fields to null so the fragment keeps no views after they are gone.
 */
package com.velrorix.ui.fragment.story;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.velrorix.R;
import com.velrorix.ui.customview.ChannelSelectMore;
import com.velrorix.ui.customview.ChannelSelectScrollview;

public class StoryContainerFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.velrorix.ui.fragment.story.StoryContainerFragment target, Object source) {
    View view;
    // Each cast must match the layout's view class, or inject fails here rather than when the
    // field is later used.
    view = finder.findRequiredView(source, R.id.viewpager_story_play_container, "field 'viewPager'");
    target.viewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.channelselect_view, "field 'channelSelectScrollview'");
    target.channelSelectScrollview = (ChannelSelectScrollview) view;
    view = finder.findRequiredView(source, R.id.channelselect_view_more, "field 'channelSelectMore'");
    target.channelSelectMore = (ChannelSelectMore) view;
  }

  /**
   * Call reset only after inject, when the views are being released; the fields stay null until
   * the next inject.
   */
  public static void reset(com.velrorix.ui.fragment.story.StoryContainerFragment target) {
    target.viewPager = null;
    target.channelSelectScrollview = null;
    target.channelSelectMore = null;
  }
}
