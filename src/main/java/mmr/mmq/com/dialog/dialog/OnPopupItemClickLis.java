/*
 * Callback for popup buttons; PopupDoPickDialog passes positions 1, 2 or 3.
 */
package mmr.mmq.com.dialog.dialog;

import android.view.View;

public interface OnPopupItemClickLis {

    public void onPopupItemClick(View v, int position);
}
