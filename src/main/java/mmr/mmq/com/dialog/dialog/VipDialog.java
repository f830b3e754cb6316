/*
 * Mirrors FeeDialog on the VIP layout. A two-option row toggles select, and confirm opens
 * PayActivity tagged "vipdialog" with a product derived from that index. The info link opens
 * PayActivity with product 0 and dismisses, the close icon only dismisses, and showMsg fills in
 * the description before showing.
 */
package mmr.mmq.com.dialog.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import making.mf.com.mmlib.R;

import quasator.android.acts.Acts.PayActivity;

public class VipDialog extends SimpleDialog {
    /**
     * 0 selects the row's first child and 1 the second; it starts at 0 to match the child marked
     * selected below.
     */
    private int select = 0;

    public VipDialog(Activity act) {
        super(act, R.layout.dialog_vip);

        mDialog.findViewById(R.id.ll_pay_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup row = (ViewGroup) v;
                // Any value other than 1 switches to 1, so the row flips between the two children
                // on each tap.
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
                int product = 5;
                // Select 0 gives product 4, and select 1 keeps 5.
                if(select == 0) product = 4;
                PayActivity.open(mDialog.getContext() , 1 , product , "vipdialog");
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.tv_vip_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayActivity.open(mDialog.getContext() , 1 , 0 , "vipdialog");
                mDialog.dismiss();
            }
        });
    mDialog.findViewById(R.id.iv_vip_close).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialog.dismiss();
        }
    });
}

    public void showMsg(String des) {
        // Looks up the description view on each call, then shows the dialog directly rather than
        // through the inherited show that skips an already visible dialog.
        TextView content = (TextView)mDialog.findViewById(R.id.tv_vip_des);
        content.setText(des);
        mDialog.show();
    }
}
