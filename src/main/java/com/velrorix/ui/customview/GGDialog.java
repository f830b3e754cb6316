/*
 * Shows a system alert dialog with a title, a message and two buttons, and reports which button
 * was pressed to the given listener.
 */
package com.velrorix.ui.customview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with a confirm and a cancel button.
 */
public class GGDialog {
    public interface OnDialogButtonClickedListenered {
        void onConfirmClicked();

        void onCancelClicked();
    }

    /**
     * Builds and shows a new dialog on each call. The listener must be non-null, since either
     * button calls it, and the dialog closes on either button, as AlertDialog buttons do by
     * default.
     */
    public void showTwoSelcetDialog(Context context, String title, String msg, final OnDialogButtonClickedListenered listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirmClicked();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancelClicked();
                    }
                }).show();
    }
}
