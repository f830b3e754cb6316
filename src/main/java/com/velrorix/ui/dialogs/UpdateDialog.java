/*
 * Shows an update notice with the version in its title and a download button that opens downUrl
 * through a view intent. When must is false, a second button just closes the notice. The listener
 * set through onDismiss hears every close.
 */
package com.velrorix.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The new version's notice: download opens its address; a version that is not a must can wait.
 */
public class UpdateDialog {
    private final Context mContext;
    /**
     * Read only when the dialog closes, so it may be set before or after showDialog.
     */
    private DialogInterface.OnDismissListener mDismiss;

    public UpdateDialog(Context context) {
        mContext = context;
    }

    public void showDialog(String versionNumber, String desc, boolean must, final String downUrl) {
        AlertDialog.Builder b = new AlertDialog.Builder(mContext).setTitle("发现新版本 " + versionNumber).setMessage(desc)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_VIEW with the parsed address hands it to whichever app handles
                        // that kind of address.
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downUrl)));
                    }
                });
        // A null click listener on this button means it only closes the dialog.
        if (!must) b.setNegativeButton("以后再说", null);
        b.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Forwarded only when a listener has been set.
                if (mDismiss != null) mDismiss.onDismiss(dialog);
            }
        }).show();
    }

    /** Sets what happens when the notice closes. */
    public void onDismiss(DialogInterface.OnDismissListener listener) {
        mDismiss = listener;
    }
}
