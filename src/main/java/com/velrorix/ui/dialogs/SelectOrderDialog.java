/*
 * Shows a single-choice dialog of square orders and reports the key of the one picked. setParams
 * must be called before show, since show reads both the keys and the listener.
 */
package com.velrorix.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.velrorix.R;

import java.util.Arrays;

/**
 * Picks the square's order: one of the given keys, shown under the names of R.array.square_orders
 * (same order), the current one checked.
 */
public class SelectOrderDialog {
    private final Activity mAct;
    private String[] mKeys;
    private OnDialogSelect mListener;

    public SelectOrderDialog(Activity act) {
        mAct = act;
    }

    public void setParams(String[] keys, OnDialogSelect listener) {
        mKeys = keys;
        mListener = listener;
    }

    public void show(String current) {
        // The names are taken from the resource and cut to as many as there are keys, so name i
        // labels key i.
        String[] names = Arrays.copyOf(mAct.getResources().getStringArray(R.array.square_orders), mKeys.length);
        new AlertDialog.Builder(mAct).setTitle(R.string.square_order)
                .setSingleChoiceItems(names, Arrays.asList(mKeys).indexOf(current), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes on the first tap, then hands back the key at the tapped index.
                        dialog.dismiss();
                        mListener.onSelect(mKeys[which]);
                    }
                }).show();
    }
}
