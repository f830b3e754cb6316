/*
 * Wires a single button on the gift layout to open PayActivity tagged "giftdialog". Unlike its
 * siblings, it does not dismiss after the click, and showing is left to the inherited show.
 */
package mmr.mmq.com.dialog.dialog;

import android.app.Activity;
import android.view.View;

import making.mf.com.mmlib.R;

import quasator.android.acts.Acts.PayActivity;

public class GiftVipDialog extends SimpleDialog {
    public GiftVipDialog(Activity act) {
        super(act, R.layout.dialog_vip_gift);
        mDialog.findViewById(R.id.tv_gift_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayActivity.open(mDialog.getContext() , 1 , 0 , "giftdialog");
            }
        });


    }
}
