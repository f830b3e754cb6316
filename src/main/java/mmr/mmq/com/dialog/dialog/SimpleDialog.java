/*
 * Base class that holds one Dialog, styled full screen and cancelable by an outside touch, with
 * its content set from the subclass's layout id.
 */
package mmr.mmq.com.dialog.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import making.mf.com.mmlib.R;

public class SimpleDialog {
    protected Dialog mDialog;
    public SimpleDialog(Activity act , int layout){
        mDialog= new Dialog(act, R.style.Dialog_Fullscreen);
        mDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.getAttributes();
        mDialog.setContentView(layout);
    }

    /**
     * Skips showing a dialog that is already visible; isDialogShow reports false when no dialog
     * exists.
     */
    public void show(){
        if(mDialog != null && !mDialog.isShowing())
            mDialog.show();
    }

    public boolean isDialogShow(){
        return mDialog != null ? mDialog.isShowing() : false;
    }
}
