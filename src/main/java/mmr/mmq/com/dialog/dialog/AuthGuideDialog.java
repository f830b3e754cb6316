/*
 * Shows a prompt that tells the user a task is unfinished, using the same layout as
 * VipTopicDialog. The cancel button only dismisses, while the confirm button opens
 * InfoTaskActivity and then dismisses. The constructor relabels both buttons and fixes the first
 * content line, so callers supply only the second line, through showMsg.
 */
package mmr.mmq.com.dialog.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import making.mf.com.mmlib.R;

import quasator.android.acts.Acts.InfoTaskActivity;

public class AuthGuideDialog extends SimpleDialog {
    private TextView content0;
    private TextView content1;

    public AuthGuideDialog(Activity act) {
        super(act, R.layout.dialog_topic_vip);
        TextView quit = (TextView)mDialog.findViewById(R.id.tv_vip_quit);
        quit.setText("我再想想");
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });


        TextView sure = (TextView)mDialog.findViewById(R.id.tv_vip_pay);
        sure.setText("立即认证");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.getContext().startActivity(new Intent(mDialog.getContext(), InfoTaskActivity.class));
                mDialog.dismiss();
            }
        });

        content0 = (TextView)mDialog.findViewById(R.id.tv_content_0);
        content1 = (TextView)mDialog.findViewById(R.id.tv_content_1);

        content0.setText("您尚未完成认证任务");
    }

    /**
     * Sets the second line on each call, then shows through mDialog directly rather than through
     * the inherited show that skips an already visible dialog.
     */
    public void showMsg(String content){
        content1.setText(content);
        mDialog.show();
    }
}
