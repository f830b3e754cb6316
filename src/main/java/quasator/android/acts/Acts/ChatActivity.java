/*
 * Runs a one-to-one chat screen. It builds the chat from the intent extras and lets a bind page be
 * opened over it. A single Handler is the listener for both pages and for PayModel, and it routes
 * their messages by code: 2007 opens the bind page, 2101 closes it after binding, and 2108 shows a
 * payment result in the chat. The listener registration in onCreate is undone in onDestroy before
 * the chat is finished.
 */
package quasator.android.acts.Acts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import io.rong.imlib.model.UserInfo;

import libs.im.com.build.model.PayModel;
import libs.im.com.build.model.UserModel;

import making.mf.com.mmlib.R;

import mmr.mmq.com.frags.frags.chat.ChatFragment;
import mmr.mmq.com.frags.frags.home.BindFragment;

import quasator.android.sers.sers.NotiService;

/**
 * Hosts the chat with one user, and the phone binding that a notice's link opens. A payment made
 * from the chat is shown there when PayModel reports it. On leaving, the lollipops spent are
 * reported.
 */
public class ChatActivity extends CheckPermissionsActivity {
    private static final String Data_Info = "Data_Info";
    private static final String Data_From = "Data_From";
    private ChatFragment mChat;
    private BindFragment mBind;

    /**
     * fromPage: opened from the user's profile page, so the avatar does not open it again.
     */
    public static void open(Context context, String uid, String name, String avatar, boolean fromPage) {
        Intent intent = new Intent(context, ChatActivity.class);
        // The array order is uid, name, avatar, and onCreate reads the array back by index in that
        // order.
        intent.putExtra(Data_Info, new String[]{uid, name, avatar});
        intent.putExtra(Data_From, fromPage);
        context.startActivity(intent);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2007: //手机验证
                    // The bind page is placed in the same container as the chat, under the tag
                    // "7".
                    mBind.show(getSupportFragmentManager(), R.id.ll_user_main, "7");
                    break;
                case 2101: //绑定成功
                    Toast.makeText(ChatActivity.this, "手机号绑定成功", Toast.LENGTH_SHORT).show();
                    UserModel.getInstance().setInfoReady(false);
                    // This pops the top back-stack entry. It also clears UserModel's info-ready
                    // flag just before.
                    getSupportFragmentManager().popBackStack();
                    break;
                case 2108: //支付成功
                    mChat.showPayResult();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_frags);
        String[] info = getIntent().getStringArrayExtra(Data_Info);
        mChat = new ChatFragment();
        // An empty avatar string gives a null Uri instead of a parse of "". The second extra falls
        // back to false when absent.
        mChat.setData(new UserInfo(info[0], info[1], TextUtils.isEmpty(info[2]) ? null : Uri.parse(info[2])),
                getIntent().getBooleanExtra(Data_From, false));
        mChat.setListener(mHandler);
        mBind = new BindFragment();
        mBind.setListener(mHandler);
        getSupportFragmentManager().beginTransaction().add(R.id.ll_user_main, mChat).commit();
        // This registration is paired with removeListener in onDestroy. Dropping either side
        // leaves PayModel calling a dead activity, or leaves the chat deaf to payments.
        PayModel.getmInstance().addListener(mHandler);
    }

    @Override
    public void onBackPressed() {
        // With a page stacked over the chat, normal back pops it. Otherwise the chat gets the key
        // first, and the activity only closes when onKeydown returns false.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 || !mChat.onKeydown()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mChat.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The listener is removed and queued messages are dropped before finishChat. This way no
        // late message reaches the fragments while they are being torn down.
        PayModel.getmInstance().removeListener(mHandler);
        mHandler.removeCallbacksAndMessages(null);
        mChat.finishChat();
        NotiService.notiMsg(this, "Action_Used");
        super.onDestroy();
    }
}
