/*
 * Builds a PopupDoPickDialog and shows it. The anchor only supplies the window, since gravity 0
 * with zero offsets places the full-screen popup at the origin; the shorter overload passes
 * isRecord false.
 */
package mmr.mmq.com.dialog.dialog;

import android.content.Context;
import android.view.View;

public class PopupUtil {
    public static void showDialogDoPickPopup(Context context, View anchor, OnPopupItemClickLis lis){
        PopupDoPickDialog popup = new PopupDoPickDialog(context, lis, false);
        popup.showAtLocation(anchor, 0, 0 , 0);
    }

    public static void showDialogDoPickPopup(Context context, View anchor, OnPopupItemClickLis lis, boolean isRecord){
        PopupDoPickDialog popup = new PopupDoPickDialog(context, lis, isRecord);
        popup.showAtLocation(anchor, 0, 0 , 0);
    }
}
