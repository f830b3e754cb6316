/*
 * Builds a fee dialog with a two-option row that toggles a selection index. Its confirm button
 * opens PayActivity tagged "feedialog" with a product number derived from that index. The select
 * field is the only state shared between the row handler and the confirm handler. The info link
 * and confirm both dismiss after opening PayActivity, and the close icon only dismisses.
 */
package mmr.mmq.com.dialog.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import making.mf.com.mmlib.R;

import quasator.android.acts.Acts.PayActivity;

public class FeeDialog extends SimpleDialog {
    /**
     * 0 means the row's first child is chosen and 1 the second; no other value is ever stored. It
     * starts at 0 to match the first child, which the constructor marks selected.
     */
    private int select = 0;

    public FeeDialog(Activity act) {
        super(act, R.layout.dialog_fee);

        mDialog.findViewById(R.id.ll_pay_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup row = (ViewGroup) v;
                // Any value other than 1 switches to 1, so each tap flips the highlight between
                // the two children.
                if(select != 1) {
                    select = 1;
                    row.getChildAt(0).setSelected(false);
                    row.getChildAt(1).setSelected(true);
                } else {
                    select = 0;
                    row.getChildAt(1).setSelected(false);
                    row.getChildAt(0).setSelected(true);
                }
            }
        });

        ((ViewGroup) mDialog.findViewById(R.id.ll_pay_select)).getChildAt(0).setSelected(true);
        mDialog.findViewById(R.id.iv_pay_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int product = 3;
                // Select 0 gives product 2, and select 1 keeps 3.
                if(select == 0) product = 2;
                PayActivity.open(mDialog.getContext() , 1 , product , "feedialog");
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.tv_fee_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayActivity.open(mDialog.getContext() , 0 , 0 , "feedialog");
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.iv_fee_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }
}
