/*
 * Shows a non-cancelable welcome dialog filled with up to six profiles from a list of InfoEntity.
 * The OK button is its only way out; it dismisses and marks every entity in the stored list as
 * liked, which also triggers the caller's dismiss listener. showList binds data only on its first
 * call and keeps that list for the OK handler.
 */
package mmr.mmq.com.dialog.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import making.mf.com.mmlib.R;

import plugin.im.entity.entity.data.entity.InfoEntity;

public class WelcomeDialog extends SimpleDialog {

    private ImageView[] photos;
    private TextView[] names;
    private TextView[] ages;
    private List<InfoEntity> mDataList;

    private DialogInterface.OnDismissListener onDismissListener;

    public WelcomeDialog(Activity act , DialogInterface.OnDismissListener listener) {
        super(act, R.layout.dialog_welcome);
        // Turns off both outside-touch and back-key cancellation, overriding the base class
        // setting.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.findViewById(R.id.tv_welcome_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Walks mDataList as set by showList, so entries beyond the six shown are marked
                // too.
                for(InfoEntity entity : mDataList){
                    entity.setLiked(true);
                }
            }
        });

        mDialog.setOnDismissListener(listener);

        photos = new ImageView[6];
        photos[0] = (ImageView)mDialog.findViewById(R.id.iv_welcome_bg0);
        photos[1] = (ImageView)mDialog.findViewById(R.id.iv_welcome_bg1);
        photos[2] = (ImageView)mDialog.findViewById(R.id.iv_welcome_bg2);
        photos[3] = (ImageView)mDialog.findViewById(R.id.iv_welcome_bg3);
        photos[4] = (ImageView)mDialog.findViewById(R.id.iv_welcome_bg4);
        photos[5] = (ImageView)mDialog.findViewById(R.id.iv_welcome_bg5);

        names = new TextView[6];
        names[0] = (TextView)mDialog.findViewById(R.id.tv_welcome_name0);
        names[1] = (TextView)mDialog.findViewById(R.id.tv_welcome_name1);
        names[2] = (TextView)mDialog.findViewById(R.id.tv_welcome_name2);
        names[3] = (TextView)mDialog.findViewById(R.id.tv_welcome_name3);
        names[4] = (TextView)mDialog.findViewById(R.id.tv_welcome_name4);
        names[5] = (TextView)mDialog.findViewById(R.id.tv_welcome_name5);

        ages = new TextView[6];
        ages[0] = (TextView)mDialog.findViewById(R.id.tv_welcome_des0);
        ages[1] = (TextView)mDialog.findViewById(R.id.tv_welcome_des1);
        ages[2] = (TextView)mDialog.findViewById(R.id.tv_welcome_des2);
        ages[3] = (TextView)mDialog.findViewById(R.id.tv_welcome_des3);
        ages[4] = (TextView)mDialog.findViewById(R.id.tv_welcome_des4);
        ages[5] = (TextView)mDialog.findViewById(R.id.tv_welcome_des5);
    }

    public void showList(List<InfoEntity> list){
        super.show();
        // Only the first call binds. A later call with a different list shows the old content and
        // keeps the old list for the OK handler.
        if(mDataList == null) {
            mDataList = list;
            InfoEntity info;
            // Stops at six or at the list size, whichever comes first; with three entries, slots 3
            // to 5 keep their layout defaults.
            for (int i = 0; i < list.size() && i < 6; i++) {
                info = list.get(i);
                // An empty portrait leaves the image view untouched. Otherwise Glide loads the
                // portrait at 200 by 200 with a placeholder and no animation.
                if (!TextUtils.isEmpty(info.getPortrait())) {
                    Glide.with(mDialog.getContext())
                            .load(info.getPortrait())
                            .placeholder(R.drawable.bg_default_photo)
                            .dontAnimate()
                            .override(200, 200)
                            .into(photos[i]);
                }
                if (!TextUtils.isEmpty(info.getName())) {
                    names[i].setText(info.getName());
                } else {
                    // Falls back to the id when the name is empty.
                    names[i].setText(info.getId());
                }
                if (!TextUtils.isEmpty(info.getAge())) {
                    ages[i].setText(info.getAge());
                }
            }
        }
    }
}
