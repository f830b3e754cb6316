/*
 * Binds the two buttons of the topic VIP layout: quit only dismisses, while pay opens PayActivity
 * tagged "topicdialog" and then dismisses. AuthGuideDialog reuses the same layout with different
 * labels and actions.
 */
package mmr.mmq.com.dialog.dialog;

import android.app.Activity;
import android.view.View;

import making.mf.com.mmlib.R;

import quasator.android.acts.Acts.PayActivity;

public class VipTopicDialog extends SimpleDialog {
    public VipTopicDialog(Activity act) {
        super(act, R.layout.dialog_topic_vip);
        mDialog.findViewById(R.id.tv_vip_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.tv_vip_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayActivity.open(mDialog.getContext() , 1 , 0 , "topicdialog");
                mDialog.dismiss();
            }
        });
    }
}
