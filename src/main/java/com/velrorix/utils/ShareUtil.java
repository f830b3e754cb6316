package com.velrorix.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shares a text (title, content, link) to QQ, QZone or WeChat: to the target app when it is
 * installed, else through the system's share sheet.
 */
public class ShareUtil {
    public String mCurentStoryId;
    private final Activity mAct;

    public ShareUtil(Activity act) {
        mAct = act;
    }

    /** qq: true for a QQ chat, false for QZone. */
    public void shareQQorZone(boolean qq, String title, String content, String imgUrl, String url) {
        share(new ComponentName(qq ? "com.tencent.mobileqq" : "com.qzone", ""), title, content, url);
    }

    /** timeLine: true for WeChat Moments, false for a WeChat friend. */
    public void shareWeixin(boolean timeLine, String title, String content, String imgUrl, String url) {
        share(new ComponentName("com.tencent.mm", timeLine ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI"), title, content, url);
    }

    private void share(ComponentName target, String title, String content, String url) {
        StringBuilder text = new StringBuilder(title);
        for (String s : new String[]{content, url}) {
            if (!TextUtils.isEmpty(s)) text.append('\n').append(s);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text.toString());
        Intent app = new Intent(send);
        if (TextUtils.isEmpty(target.getClassName())) app.setPackage(target.getPackageName());
        else app.setComponent(target);
        mAct.startActivity(app.resolveActivity(mAct.getPackageManager()) != null ? app : Intent.createChooser(send, title));
    }
}
