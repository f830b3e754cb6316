package com.im.utils;

import android.content.Context;
import android.content.Intent;

import com.im.entity.YxConversation;
import com.velrorix.ui.activity.base.TTBaseActivity;

/**
 * Opens the IM screens. The group chat screen is not in this program: a group conversation opens
 * as the plain screen of its title.
 */
public class ActLauncher {
    public static void openGroupNewActivity(Context context, YxConversation conversation, String dramaId, String groupId, boolean fromNotice) {
        context.startActivity(new Intent(context, TTBaseActivity.class).putExtra("title", conversation.getTitle()));
    }
}
