/*
 * Builds a full-screen popup with two or three option buttons over a dimmed backdrop. Each button
 * dismisses the popup, then reports its fixed position to the optional listener. A tap on the
 * backdrop only dismisses. The third button and its divider are shown and wired only when isRecord
 * is true, so listeners receive position 3 only in that mode.
 */
package mmr.mmq.com.dialog.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import making.mf.com.mmlib.R;

import quasator.android.widget.widget.NoDoubleClickListener;

public class PopupDoPickDialog extends PopupWindow {


    public PopupDoPickDialog(Context context, final OnPopupItemClickLis lis, boolean isRecord){
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_layout_do_pick_dialog, null);

        // Clicks on the root view dismiss the popup; the buttons have their own listeners, so
        // their clicks are handled there instead.
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dismiss();
            }
        });
        view.findViewById(R.id.btn_1).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismiss();
                // A null listener is allowed; the popup still dismisses.
                if(lis != null)
                    lis.onPopupItemClick(v, 1);
            }
        });
        view.findViewById(R.id.btn_2).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                dismiss();
                if(lis != null)
                    lis.onPopupItemClick(v, 2);
            }
        });
        if(isRecord) {
            view.findViewById(R.id.btn_3_line).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_3).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_3).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    dismiss();
                    if(lis != null)
                        lis.onPopupItemClick(v, 3);
                }
            });
        }else {
            view.findViewById(R.id.btn_3_line).setVisibility(View.GONE);
            view.findViewById(R.id.btn_3).setVisibility(View.GONE);
        }
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable together with outside touchable lets outside touches and the back key close
        // the popup. Because both dimensions are MATCH_PARENT, the backdrop view covers the whole
        // screen.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // ARGB value with alpha 0x7f, roughly half-opaque black, used as the dimmed backdrop.
        ColorDrawable dw = new ColorDrawable(0x7f000000);
        this.setBackgroundDrawable(dw);
    }

}
