/*
 * Starts the story app's screens from any Context. Story details open the reader with the story's
 * id, and phone binding opens the account security screen. Every other entry starts TTBaseActivity
 * with only a title extra.
 */
package com.velrorix.utils;

import android.content.Context;
import android.content.Intent;

import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.activity.story.ReadActivity;

import quasator.android.acts.Acts.InfoSafeActivity;

/**
 * Opens the story app's screens. A screen that this program does not hold opens as the plain
 * screen of its title.
 */
public class IMUIHelper {
    /**
     * Passes only the title; no other value reaches the screen.
     */
    private static void open(Context context, String title) {
        context.startActivity(new Intent(context, TTBaseActivity.class).putExtra("title", title));
    }

    public static void openStoryDetail(Context context, String storyId) {
        // The reader gets the story id under the extra "STORY_ID".
        context.startActivity(new Intent(context, ReadActivity.class).putExtra("STORY_ID", storyId));
    }

    /** The program's phone binding, on its account security screen. */
    public static void openBindMobileActivity(Context context) {
        context.startActivity(new Intent(context, InfoSafeActivity.class));
    }

    public static void openCreateStoryActivity_New(Context context) {
        open(context, "创建剧集");
    }

    public static void openCreateZiXiActivity(Context context) {
        open(context, "创建自戏");
    }

    public static void openTopicActivity(Context context) {
        open(context, "发布话题");
    }

    public static void openCreateFamilyActivity(Context context) {
        open(context, "创建家族");
    }

    public static void openFriendSearchActivity(Context context) {
        open(context, "找好友");
    }

    public static void openFamilySearchActivity(Context context) {
        open(context, "找家族");
    }

    public static void openHisfamilyActivity(Context context) {
        open(context, "我的家族");
    }

    public static void openHisplayActivity(Context context) {
        open(context, "我的剧组");
    }

    /**
     * The group, story and source arguments are not used; only the title is passed on.
     */
    public static void openInvitedGroupMembersActivity(Context context, String groupId, String storyId, String from) {
        open(context, "邀请好友");
    }

    /**
     * Returns the same image for every gender.
     */
    public static int getDefaultAvatarResId(int gender) {
        return R.drawable.chat_head_img_default;
    }
}
