package dialog;

import android.app.Activity;
import android.view.View;

import com.mmloving.R;

import mmr.mmq.com.dialog.dialog.SimpleDialog;

/**
 * The pay guide shown when WeChat pay is not offered: the guide, Alipay (when offered) or later.
 */
public class Xml_DisDialog extends SimpleDialog {

    public Xml_DisDialog(Activity act, boolean showAly, View.OnClickListener listener) {
        super(act, R.layout.dialog_pay_guide);
        mDialog.findViewById(R.id.tv_pay_guide).setOnClickListener(listener);
        mDialog.findViewById(R.id.tv_pay_wait).setOnClickListener(listener);
        mDialog.findViewById(R.id.tv_pay_aly).setOnClickListener(listener);
        mDialog.findViewById(R.id.tv_pay_aly).setVisibility(showAly ? View.VISIBLE : View.GONE);
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
