/*
 * Displays a drawn gift amount in two text views, then shows the dialog through the inherited
 * show, which skips an already visible dialog.
 */
package mmr.mmq.com.dialog.dialog;

import android.app.Activity;
import android.widget.TextView;

import making.mf.com.mmlib.R;

public class GiftDialog extends SimpleDialog {

    private TextView mBalance;
    private TextView mResult;

    public GiftDialog(Activity act) {
        super(act, R.layout.dialog_user_gift);
        mBalance = (TextView)mDialog.findViewById(R.id.tv_dialog_blance);
        mResult = (TextView)mDialog.findViewById(R.id.tv_dialog_result);
    }

    public void showDialg(float res){
        // Float concatenation uses Java's default form, so 1.5f prints as "1.5" and 2f as "2.0".
        mBalance.setText(res + "");
        mResult.setText("恭喜您～\n成功抽到" + res + "元红包");
        super.show();
    }
}
