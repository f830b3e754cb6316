/*
 * Runs a one-to-one chat screen: it shows the conversation in a list, sends text, voice and image
 * messages, and decides per send whether the user may send or must first pay, become VIP or
 * verify. Messages reach the screen through mHandler, which MessageModel gets in onCreateView, so
 * new and historical messages, upload placeholders and a timed title animation all pass through
 * one switch on the main message queue. Image sends go two ways: the IM client hands back an
 * upload listener, which is kept in mUpMap under an upload key until the upload finishes and then
 * gets the uploaded URL. ChatAdapter and its row holder draw each message from mChatData, the one
 * list every handler case edits. setData must be called before the view is created, because
 * onCreateView and initView read mTarget and fromPage at once.
 */
package mmr.mmq.com.frags.frags.chat;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import libs.im.com.build.model.MessageModel;
import libs.im.com.build.model.UpPicManager;
import libs.im.com.build.model.UserModel;
import libs.im.com.build.utils.AbSharedUtil;
import libs.im.com.build.utils.MatchUtil;
import libs.im.com.build.utils.SpanClicker;

import making.mf.com.mmlib.R;

import mmr.mmq.com.dialog.dialog.AuthGuideDialog;
import mmr.mmq.com.dialog.dialog.FeeDialog;
import mmr.mmq.com.dialog.dialog.VipDialog;
import mmr.mmq.com.frags.frags.EventFragment;

import mw.libs.com.widget.audio.MediaManager;
import mw.libs.com.widget.emotion.DisplayUtils;
import mw.libs.com.widget.emotion.StringUtils;

import org.json.JSONObject;

import plugin.im.entity.entity.data.FragEvents;
import plugin.im.entity.entity.data.entity.UserEntity;

import quasator.android.acts.Acts.ChatActivity;
import quasator.android.acts.Acts.InfoTaskActivity;
import quasator.android.acts.Acts.PageActivity;
import quasator.android.acts.Acts.PayActivity;
import quasator.android.acts.Acts.PhotoActivity;
import quasator.android.widget.widget.GetLocalImage;
import quasator.android.widget.widget.ISetLocalLargeImgView;
import quasator.android.widget.widget.KeyBoard;

public class ChatFragment extends EventFragment implements ISetLocalLargeImgView<Bitmap, String> {

    /**
     * The current user as the IM library sees them, built in initView from the stored profile; it
     * is stamped on every outgoing message and decides which rows are drawn on the right.
     */
    private UserInfo mInfo;
    private MessageModel mModel;
    /**
     * Rows of the list, oldest first: history is inserted at index 0 and live messages are
     * appended, and handler case 12 removes upload placeholders from it by their extra key.
     */
    private List<io.rong.imlib.model.Message> mChatData;
    private ChatAdapter mAdapter;
    /**
     * The voice bubble animation now running, or null; playVoice and its completion listener share
     * it with mPlayFile to tell a second tap on the same bubble from a tap on another.
     */
    private AnimationDrawable mPlayView;
    private String mPlayFile;
    /**
     * Target id that is already unlocked for this user; checkSender reads and may set it, and
     * showPayResult and handler case 1 compare it with the current target.
     */
    private String mMark;
    private MatchUtil matchUtil;//微信匹配处理
    private VipDialog vipDialog;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters here: openChat gives the model mHandler before initView asks for history,
        // so the history reply can arrive as handler case 1.
        View cView = inflater.inflate(R.layout.activity_user_chat, null);
        mModel = MessageModel.getInstance();
        mModel.openChat(mTarget.getUserId(), mHandler);
        setRoomID(mTarget.getUserId());
        mUpmanager = UpPicManager.getInstance();
        localImage = new GetLocalImage(getActivity(), this);
        mUpMap = new HashMap<>();
        mMark = mModel.getMarkId(getActivity());
        matchUtil = new MatchUtil();
        mUserModel = UserModel.getInstance();
        initView(cView, "");
        return cView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is recomputed only when it no longer matches isVip(). A target id starting with
        // "2022" keeps it true even for a non-VIP user, so then it differs again on every resume
        // and the list is redrawn each time.
        if (beVipStatus != mUserModel.isVip()) {
            beVipStatus = mUserModel.isVip() || mTarget.getUserId().startsWith("2022");
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any playing voice clip and lets the keyboard widget end its own work when the
        // screen is no longer visible.
        MediaManager.stop();
        keyBoard.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the typing animation, which reschedules itself every 800 ms.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void finishChat() {
        // Closes the conversation in the model and frees the media player; callers use this when
        // the chat is left, apart from onStop, which only stops playback.
        mModel.finishChat(mTarget.getUserId());
        MediaManager.release();
    }

    //聊天基本控制
    private TextView tTitle;

    /**
     * Must run before the fragment builds its view; from set to true stops the header avatar from
     * opening the profile page.
     */
    public void setData(UserInfo target, boolean from) {
        mTarget = target;
        fromPage = from;
    }

    private boolean fromPage;

    @Override
    protected void initView(View cView, String title) {
        tTitle = (TextView) cView.findViewById(R.id.tv_chat_title);
        tTitle.setText(mTarget.getName());
        cView.findViewById(R.id.iv_chat_back).setOnClickListener(this);
        keyBoard = (KeyBoard) cView.findViewById(R.id.kb_chat_input);
        // Target "1000000" gets no input at all and "1000001" text input only; both ids are also
        // handled apart in setRoomID, checkSender and the avatar code below.
        if (TextUtils.equals(mTarget.getUserId(), "1000000")) {
            keyBoard.setVisibility(View.GONE);
        } else if (TextUtils.equals(mTarget.getUserId(), "1000001")) {
            keyBoard.setTextOnly();
        }
        keyBoard.setActionListener(new KeyBoard.KeyAction() {
            @Override
            public void onSendMsg(String msg) {
                // checkSender(true) can show a fee, VIP or auth dialog and return false; the
                // message is built only when sending is allowed.
                if (checkSender(true)) {
                    TextMessage textMessage = new TextMessage(msg);
                    textMessage.setUserInfo(mInfo);
                    textMessage.setExtra(mModel.getExtraString(mTarget));
                    mModel.sendRoomMessage(textMessage);
                }
            }

            @Override
            public void onTakePhoto(int type) {
                if (checkSender(true)) {
                    if (type == 0) {
                        localImage.doTakePhoto();
                    } else {
                        localImage.doPickPhotoFromGallery();
                    }
                }
            }

            @Override
            public void onSendVoice(float t, String voiceFile) {
                if (checkSender(true)) {
                    // The recorded length t is cut to whole seconds for the message, so 4.8
                    // becomes 4; the same duration later sets the bubble width in the row.
                    VoiceMessage msg = VoiceMessage.obtain(Uri.parse(voiceFile), (int) t);
                    msg.setUserInfo(mInfo);
                    msg.setExtra(mModel.getExtraString(mTarget));
                    mModel.sendRoomMessage(msg);
                }
            }

            @Override
            public boolean checkPay() {
                // Passing false means the pay check runs without the one-time free pass that only
                // message sends get.
                return checkSender(false);
            }

            @Override
            public boolean checkAudio() {
                // Both permission checks cast the host to ChatActivity, so this fragment works
                // only inside that activity.
                return ((ChatActivity) getActivity()).getAudioPermission();
            }

            @Override
            public boolean checkPic() {
                return ((ChatActivity) getActivity()).getCameraPermission();
            }
        });
        mChatList = (ListView) cView.findViewById(R.id.lv_chat_list);
        mChatData = new ArrayList<>();
        mAdapter = new ChatAdapter();
        mChatList.setAdapter(mAdapter);
        // Asks for the history with -1; the result comes back through mHandler case 1, which puts
        // it in front of any rows already shown.
        mModel.getChatHistory(mTarget.getUserId(), -1);
        //头像
        cAvatar = (ImageView) cView.findViewById(R.id.ci_chat_avatar);
        // The header avatar is loaded only for ordinary targets with a portrait; otherwise it
        // stays INVISIBLE so the header layout keeps its space.
        if (mTarget.getPortraitUri() != null && !TextUtils.equals(mTarget.getUserId(), "1000000") && !TextUtils.equals(mTarget.getUserId(), "1000001")) {
            loadImage(mTarget.getPortraitUri().toString(), R.drawable.chat_head_img_default, 200, cAvatar);
        } else {
            cAvatar.setVisibility(View.INVISIBLE);
        }
        if (!fromPage) {
            cAvatar.setOnClickListener(this);
        }
        UserEntity info = mUserModel.getUserInfo();
        // Gender 0 clears bMan; gender also picks the paywall path in checkSender and the dialog
        // shown on blurred photos.
        if (mUserModel.getGender() == 0) {
            bMan = false;
        }
        // When no stored profile exists mInfo stays null, which the send and row code below then
        // reads without a check.
        if (info != null) {
            mInfo = new UserInfo(info.getId(), info.getName(), null);
            if (!TextUtils.isEmpty(info.getPortrait())) {
                mInfo.setPortraitUri(Uri.parse(info.getPortrait()));
            }
        }
        //暴力监听chatlist刷新
        mChatList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Fires when the list's bottom edge moves, as when the soft keyboard opens, and
                // with more than two rows posts case 10 after 300 ms to re-select the end once
                // layout has settled.
                if (mChatData != null && mChatData.size() > 2) {
                    if (bottom != oldBottom) {
                        mHandler.sendEmptyMessageDelayed(10, 300);
                    }
                }
            }
        });
        // Dialogs are created once and reused across initView calls.
        if (feeDialog == null) {
            feeDialog = new FeeDialog(getActivity());
        }
        if (vipDialog == null) {
            vipDialog = new VipDialog(getActivity());
        }
        if (authDialog == null) {
            authDialog = new AuthGuideDialog(getActivity());
        }
    }

    private boolean bMan = true;

    /**
     * Works as a toggle. Tapping bubble A starts A's animation and file; tapping A again stops the
     * animation, resets it to frame 0 and stops the player. Tapping bubble B while A plays makes B
     * the tracked view and starts B's file instead.
     */
    private void playVoice(String file, AnimationDrawable view) {
        if (view != null) {
            if (mPlayView != view) {
                mPlayView = view;
                view.start();
            } else {
                mPlayView.stop();
                mPlayView.selectDrawable(0);
                mPlayView = null;
            }
        }
        // Comparing files rather than views decides whether audio starts or stops, so a second tap
        // on the same file stops playback.
        if (!TextUtils.equals(file, mPlayFile)) {//如果不是同一个文件
            mPlayFile = file;
            // The completion listener clears both mPlayView and mPlayFile, so the next tap on any
            // bubble starts playback anew.
            MediaManager.playSound(mPlayFile, new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // A tap on the playing view has already stopped and cleared it.
                    if (mPlayView != null) {
                        mPlayView.stop();
                        mPlayView.selectDrawable(0);
                    }
                    mPlayView = null;
                    mPlayFile = null;
                }
            });
        } else {
            MediaManager.stop();
            mPlayFile = null;
        }
    }

    private void setRoomID(String chat) {
        // Both special ids are used as the room id as they are. For other ids a numeric id above
        // 2121000 is its own room, so "2121001" becomes the room while "500" falls back to the
        // default room.
        if (!TextUtils.equals(chat, "1000000") && !TextUtils.equals(chat, "1000001")) {
            try {
                // A non-numeric id throws here and the catch drops to the default room; the
                // pending system notification with this id as its number is cleared first.
                Integer id = Integer.valueOf(chat);
                //取消推送
                NotificationManager manager = ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE));
                manager.cancel(id);
                if (id > 2121000) {
                    mModel.setRoomId(chat);
                    return;
                }
            } catch (Exception e) {
                //判断失败是默认
            }
            mModel.setRoomId(UserModel.getInstance().getDefaultRoom());
        } else {
            mModel.setRoomId(chat);
        }
    }

    public void showPayResult() {
        // Re-reads the unlocked id after payment; the notice is only inserted if the payment
        // unlocked this very target.
        mMark = mModel.getMarkId(getActivity());
        if (TextUtils.equals(mMark, mTarget.getUserId())) {
            MessageModel messageModel = MessageModel.getInstance();
            InformationNotificationMessage msg = InformationNotificationMessage.obtain("恭喜您成功解锁畅聊功能。\n\n特别提醒：为更好的享受服务，请尽快完成手机验证。");
            msg.setUserInfo(mInfo);
            msg.setExtra(mModel.getExtraString(mTarget));
            // The notice is inserted into the local conversation as an information message, so the
            // row draws it through setNoti with its clickable keywords.
            messageModel.insertMessage(io.rong.imlib.model.Message.obtain(mTarget.getUserId(), Conversation.ConversationType.PRIVATE, msg));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_chat_back) {
            getActivity().finish();
        } else if (v.getId() == R.id.ci_chat_avatar || v.getId() == R.id.iv_chat_avatar_l) {
            if (mTarget.getPortraitUri() == null) {
                // An empty string stands for a missing portrait when opening the profile page.
                PageActivity.open(getActivity(), mTarget.getUserId(), mTarget.getName(), "");
            } else {
                PageActivity.open(getActivity(), mTarget.getUserId(), mTarget.getName(), mTarget.getPortraitUri().toString());
            }
        }
    }

    @Override
    public void error(int s, String msg) {

    }

    /**
     * Returns whether a send may go ahead and shows the matching dialog when it may not. The two
     * special targets always pass. For gender 1 the order is: one free send, then the unlocked
     * target or VIP with userLollipop, else unlocking this target through userLollipop.
     */
    private boolean checkSender(boolean msg) {
        String sendId = mTarget.getUserId();
        boolean sendTrue = true;
        if (!TextUtils.equals(sendId, "1000000") && !TextUtils.equals(sendId, "1000001")) {
            if (mUserModel.getGender() == 1) {
                // The free pass applies only to real messages while the lollipop count is 0: the
                // first such send stores this target under "SendDefault" and passes, and after
                // that the key is set, so this branch never returns again.
                if (msg && mUserModel.getLollipop() == 0) {
                    String id = AbSharedUtil.getString(getActivity(), "SendDefault");
                    if (TextUtils.isEmpty(id)) {
                        AbSharedUtil.putString(getActivity(), "SendDefault", sendId);
                        return true;
                    }
                }
                if (!TextUtils.isEmpty(mMark)) {
                    // With a target already unlocked, a VIP user or that same target still needs
                    // userLollipop(msg) to succeed; any other target gets the VIP dialog instead.
                    if (TextUtils.equals(mMark, sendId) || mUserModel.isVip()) {
                        if (!mUserModel.userLollipop(msg)) {
                            feeDialog.show();
                            sendTrue = false;
                        }
                    } else {
                        vipDialog.showMsg("开通VIP可解除聊天限制");
                        sendTrue = false;
                    }
                } else {
                    // With nothing unlocked yet, a successful userLollipop(msg) unlocks this
                    // target; it is saved through setMarkID only for non-VIP users, while VIP
                    // users keep it in mMark alone.
                    if (mUserModel.userLollipop(msg)) {
                        mMark = sendId;
                        Toast.makeText(getActivity(), "已解锁无限畅聊", Toast.LENGTH_SHORT).show();
                        if (!mUserModel.isVip()) {
                            mModel.setMarkID(getActivity());
                        }
                    } else {
                        feeDialog.show();
                        sendTrue = false;
                    }
                }
            } else {
                // For any other gender, sending needs auth status 1 (verified).
                if (mUserModel.getUserInfo().getAuth_status() < 1) {
                    authDialog.showMsg("完成认证任务无限制畅聊！");
                    sendTrue = false;
                }
            }
        }
        return sendTrue;
    }

    @Override
    public void setLocalImgV(Bitmap bm, String path) {
        // Called back with a picked or taken photo; the message first carries only the local file,
        // and the remote URL is supplied when the upload in onAttached finishes.
        ImageMessage imageMessage = ImageMessage.obtain();
        imageMessage.setLocalUri(Uri.parse(path));
        imageMessage.setUserInfo(mInfo);
        imageMessage.setExtra(mModel.getExtraString(mTarget));
        mModel.sendImageView("", imageMessage, new RongIMClient.SendImageMessageWithUploadListenerCallback() {
            @Override
            public void onAttached(io.rong.imlib.model.Message message, RongIMClient.UploadImageStatusListener uploadImageStatusListener) {
                //保存包信息
                String key = mUpmanager.getPhotoKey(mInfo.getUserId());
                // Keeps the listener until mUpHandler gets the same key, which links the IM send
                // to its file upload.
                mUpMap.put(key, uploadImageStatusListener);
                ImageMessage msg = (ImageMessage) message.getContent();
                //保存消息
                message.setExtra(key);
                message.setSentStatus(io.rong.imlib.model.Message.SentStatus.SENDING);
                // Adds the row at once as SENDING so the progress view shows while the file
                // uploads.
                mHandler.obtainMessage(11, message).sendToTarget();
                mUpmanager.uploadImage(msg.getLocalUri().toString(), key, mUpHandler);
            }

            @Override
            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode errorCode) {
            }

            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {
                // Once the IM send succeeds the stored message is updated in the model; the
                // placeholder row itself is removed by case 12.
                mModel.updateMessage(message, false);
            }

            @Override
            public void onProgress(io.rong.imlib.model.Message message, int i) {
            }
        });
    }

    @Override
    public boolean onKeydown() {
        // Lets the keyboard widget handle the back key first, such as closing its own panel; the
        // host uses the result to decide whether to go on.
        return keyBoard.onKeyDown();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (localImage != null) {
            // GetLocalImage was given this fragment as its callback, so a camera or gallery result
            // can end in setLocalImgV.
            localImage.onActivityResult(requestCode, resultCode, data);
        }
    }

    //友情提醒
    private SpannableStringBuilder getNotiMetion(String content) {
        if (TextUtils.isEmpty(content)) {
            return new SpannableStringBuilder();
        } else {
            SpanClicker handler = new SpanClicker(content);
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    PayActivity.open(getActivity(), 1, 0, "chatserver");
                }
            };
            // Both VIP phrases share one span opening the pay screen in mode 1, while the next
            // phrase opens it in mode 0.
            handler.strToSpann("VIP会员", span);
            handler.strToSpann("终身VIP会员", span);
            handler.strToSpann("棒棒糖", new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    PayActivity.open(getActivity(), 0, 0, "chatserver");
                }
            });
            // Marked with a null span, so no click action is attached here.
            handler.strToSpann("在线客服", null);
            //识别认证请求
            handler.strToSpann("身份认证", new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    startActivity(new Intent(getActivity(), InfoTaskActivity.class));
                }
            });
            handler.strToSpann("手机验证", new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    sendEvent(FragEvents.Flag_Bind);
                }
            });
            return handler.getSpan();
        }
    }

    public class ChatAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Every row is a message in mChatData; getItem and getItemId are not used by this
            // adapter.
            return mChatData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatHolder holder;
            // Rows are recycled, so setNoti and setData must set every child's visibility each
            // time, or a reused row would keep the previous message's views.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_item_m, null);
                convertView.setClickable(false);
                holder = new ChatHolder();
                holder.avatarL = (ImageView) convertView.findViewById(R.id.iv_chat_avatar_l);
                holder.avatarR = (ImageView) convertView.findViewById(R.id.iv_chat_avatar_r);
                holder.tNoti = (TextView) convertView.findViewById(R.id.tv_chat_noti);
                holder.tTime = (TextView) convertView.findViewById(R.id.tv_chat_time);
                holder.lContent = (LinearLayout) convertView.findViewById(R.id.ll_chat_content);
                holder.tContent = (TextView) convertView.findViewById(R.id.tv_chat_content);
                holder.iVoice = (ImageView) convertView.findViewById(R.id.iv_chat_voice);
                holder.iPic = (ImageView) convertView.findViewById(R.id.iv_chat_pic);
                holder.iProgress = convertView.findViewById(R.id.iv_chat_pgb);
                convertView.setTag(holder);
            } else {
                holder = (ChatHolder) convertView.getTag();
            }
            MessageContent msg = mChatData.get(position).getContent();
            if (msg instanceof InformationNotificationMessage) {
                holder.setNoti((InformationNotificationMessage) msg);
            } else {
                // setData hides the time label, so showTime must run after it; the reverse order
                // would hide every time label.
                holder.setData(msg, mChatData.get(position).getSentStatus());
            }
            boolean showtime = true;
            if (position > 0) {
                // Times are shown only where more than 120000 ms pass since the previous row: rows
                // at 1,000,000 and 1,150,000 are 150,000 apart, so the second shows its time,
                // while a gap of 90,000 does not.
                showtime = mChatData.get(position).getReceivedTime() - mChatData.get(position - 1).getReceivedTime() > 120000;
            }
            if (showtime) {
                holder.showTime(mChatData.get(position).getReceivedTime());
            }

            return convertView;
        }


        /**
         * Holds the views of one recycled row; exactly one of text, voice and picture is visible
         * per chat message, and notices hide all of them.
         */
        private class ChatHolder {
            private TextView tNoti;
            private TextView tTime;
            private TextView tContent;
            private LinearLayout lContent;
            private ImageView avatarL, avatarR, iVoice, iPic;
            private View iProgress;

            public void setNoti(InformationNotificationMessage msg) {
                tNoti.setVisibility(View.VISIBLE);
                tNoti.setText(getNotiMetion(msg.getMessage()));
                // LinkMovementMethod is needed for the clickable spans from getNotiMetion to react
                // to taps; focus is turned off so the row itself does not take it.
                tNoti.setMovementMethod(LinkMovementMethod.getInstance());
                tNoti.setFocusable(false);
                Linkify.addLinks(tContent, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
                tTime.setVisibility(View.GONE);
                tContent.setVisibility(View.GONE);
                avatarL.setVisibility(View.GONE);
                avatarR.setVisibility(View.GONE);
                iVoice.setVisibility(View.GONE);
                iPic.setVisibility(View.GONE);
                lContent.setVisibility(View.GONE);
            }

            public void setData(MessageContent msg, io.rong.imlib.model.Message.SentStatus status) {
                tNoti.setVisibility(View.GONE);
                lContent.setVisibility(View.VISIBLE);
                UserInfo sender = msg.getUserInfo();
                if (sender != null) {
                    // Own messages go right with the own avatar, others go left with theirs and
                    // open the profile on tap. With a null sender the alignment and avatars stay
                    // as the recycled row had them.
                    if (TextUtils.equals(sender.getUserId(), mInfo.getUserId())) {
                        lContent.setGravity(Gravity.RIGHT);
                        avatarL.setVisibility(View.INVISIBLE);
                        avatarR.setVisibility(View.VISIBLE);
                        if (mInfo.getPortraitUri() != null) {
                            loadImage(mInfo.getPortraitUri().toString(), R.drawable.chat_head_img_default, 200, avatarR);
                        } else {
                            avatarR.setImageResource(R.drawable.chat_head_img_default);
                        }
                        tContent.setBackgroundResource(R.drawable.bg_chat_r0);
                        iVoice.setBackgroundResource(R.drawable.bg_chat_r0);
                        iVoice.setImageResource(R.drawable.anim_play_0);
                        iVoice.setScaleType(ImageView.ScaleType.FIT_END);
                    } else {
                        lContent.setGravity(Gravity.LEFT);
                        avatarL.setVisibility(View.VISIBLE);
                        avatarL.setOnClickListener(ChatFragment.this);
                        avatarR.setVisibility(View.INVISIBLE);
                        if (sender.getPortraitUri() != null) {
                            loadImage(sender.getPortraitUri().toString(), R.drawable.chat_head_img_default, 200, avatarL);
                        } else {
                            avatarL.setImageResource(R.drawable.chat_head_img_default);
                        }
                        tContent.setBackgroundResource(R.drawable.bg_chat_l0);
                        iVoice.setBackgroundResource(R.drawable.bg_chat_l0);
                        iVoice.setImageResource(R.drawable.anim_play_i);
                        iVoice.setScaleType(ImageView.ScaleType.FIT_START);
                    }
                }
                if (msg instanceof ImageMessage) {
                    tContent.setVisibility(View.GONE);
                    iVoice.setVisibility(View.GONE);
                    iPic.setVisibility(View.VISIBLE);
                    String imageUrl = "";
                    if (((ImageMessage) msg).getLocalUri() != null) {
                        imageUrl = ((ImageMessage) msg).getLocalUri().toString();
                    } else if (((ImageMessage) msg).getRemoteUri() != null) {
                        imageUrl = ((ImageMessage) msg).getRemoteUri().toString();
                    }
                    // Own pictures and any picture for a VIP-status user load sharp; others'
                    // pictures load blurred. The check on avatarR reads the visibility set just
                    // above.
                    if (beVipStatus || avatarR.getVisibility() == View.VISIBLE) {
                        loadImage(imageUrl, R.drawable.bg_default_photo, 300, iPic);
                    } else {
                        loadBlurImage(imageUrl, R.drawable.bg_default_photo, 300, iPic);
                    }
                    // The URL is kept on the view under its own id, so the click handler opens the
                    // full picture from the row it belongs to and not from a captured variable.
                    iPic.setTag(R.id.iv_chat_pic, imageUrl);
                    iPic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (beVipStatus) {
                                if (v.getTag(R.id.iv_chat_pic) != null) {
                                    PhotoActivity.open(getActivity(), v.getTag(R.id.iv_chat_pic).toString());
                                }
                            } else {//提示开通vip 或者 完成认证
                                if (mUserModel.getGender() == 1) {
                                    vipDialog.showMsg("开通VIP可查看用户发送的照片");
                                } else {
                                    authDialog.showMsg("完成认证任务无限制畅聊！");
                                }
                            }
                        }
                    });

                    // The progress view follows the send status, so the placeholder added from
                    // onAttached shows it until the row is replaced.
                    if (status == io.rong.imlib.model.Message.SentStatus.SENDING) {
                        iProgress.setVisibility(View.VISIBLE);
                    } else {
                        iProgress.setVisibility(View.GONE);
                    }
                } else if (msg instanceof TextMessage) {
                    tContent.setVisibility(View.VISIBLE);
                    iVoice.setVisibility(View.GONE);
                    iPic.setVisibility(View.GONE);
                    iProgress.setVisibility(View.GONE);
                    String str = ((TextMessage) msg).getContent();
                    if (!TextUtils.isEmpty(str)) {//微信过滤
                        // Only incoming text is passed through the filter, and target "1000001" is
                        // left out; own text is shown as typed.
                        if (avatarL.getVisibility() == View.VISIBLE && !TextUtils.equals(mTarget.getUserId(), "1000001")) {
                            str = matchUtil.getWxBan(str);
                        }
                        // Emotion codes are turned into images sized to the current text size, and
                        // links and phone numbers are made clickable after that.
                        tContent.setText(StringUtils.getEmotionContent(getActivity(),
                                (int) (tContent.getTextSize()), str));
                        Linkify.addLinks(tContent, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
                    }
                } else if (msg instanceof VoiceMessage) {
                    tContent.setVisibility(View.GONE);
                    iVoice.setVisibility(View.VISIBLE);
                    iPic.setVisibility(View.GONE);
                    iProgress.setVisibility(View.GONE);
                    // The message is kept on the view so the tap handler reads the clip of the row
                    // the view shows now, even after recycling.
                    iVoice.setTag(msg);
                    if (iVoice.getDrawable() == null) { // a new row of a message without its sender
                        iVoice.setImageResource(R.drawable.anim_play_i);
                    }
                    ((AnimationDrawable) iVoice.getDrawable()).stop();
                    ((AnimationDrawable) iVoice.getDrawable()).selectDrawable(0);
                    int width1dp = DisplayUtils.dp2px(getActivity(), 1.0F);
                    ViewGroup.LayoutParams lp = iVoice.getLayoutParams();
                    // Bubble width grows one dp per second on top of 50 dp: a 10 second clip gives
                    // 60 dp and a 30 second clip 80 dp.
                    lp.width = (50 + ((VoiceMessage) msg).getDuration()) * width1dp;
                    iVoice.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (v.getTag() instanceof VoiceMessage) {
                                Uri file = ((VoiceMessage) v.getTag()).getUri();
                                playVoice(file.toString(), (AnimationDrawable) iVoice.getDrawable());
                            }
                        }
                    });
                }
                tTime.setVisibility(View.GONE);
            }

            public void showTime(long time) {
                // Nothing is shown for an empty label or for the label "刚刚"; the label stays
                // hidden from setData.
                String info = getDateWithDayAndTime(time);
                if (!TextUtils.isEmpty(info) && !TextUtils.equals(info, "刚刚")) {
                    tTime.setVisibility(View.VISIBLE);
                    tTime.setText(info);
                }
            }
        }
    }

    //图片上传
    private UserInfo mTarget;
    /**
     * Called when a file upload ends. It takes the listener out of mUpMap by key, reports 100 and
     * the uploaded URL on success or an error on failure, then posts case 12. A key with no
     * waiting listener is ignored.
     */
    private UpCompletionHandler mUpHandler = new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            RongIMClient.UploadImageStatusListener watcher = mUpMap.remove(key);
            if (watcher != null) {
                if (info.isOK()) {
                    watcher.update(100);
                    watcher.success(Uri.parse(UpPicManager.getPicUrl(key)));
                } else {
                    watcher.error();
                }
                mHandler.obtainMessage(12, key).sendToTarget();
            }
        }
    };
    /**
     * Open uploads keyed by upload key; entries are added in onAttached and removed when the
     * upload ends.
     */
    private HashMap<String, RongIMClient.UploadImageStatusListener> mUpMap;
    private UpPicManager mUpmanager;
    private AuthGuideDialog authDialog;

    /**
     * Central switch fed by the model and this fragment: 0 adds a live message, 1 adds history, 11
     * adds an upload placeholder, 12 removes it, 10 re-selects the end, and 101 to 104 drive the
     * title animation.
     */
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A live message goes to the end of the list and the list is moved to its end.
                    if (msg.obj != null) {
                        mChatData.add((io.rong.imlib.model.Message) msg.obj);
                        mAdapter.notifyDataSetChanged();
                        mChatList.setSelection(mChatData.size());
                    }
                    break;
                case 1:
                    if (msg.obj != null) {
                        // History goes in front of rows already present, so messages that arrived
                        // during loading stay after it.
                        mChatData.addAll(0, (List<io.rong.imlib.model.Message>) msg.obj);
                        mAdapter.notifyDataSetChanged();
                        mChatList.setSelection(mChatData.size());
                        //间隔1分钟之内不发送 5分钟后 正常
                        if (!TextUtils.equals(mTarget.getUserId(), "1000000") && !TextUtils.equals(mTarget.getUserId(), "1000001")
                                && !TextUtils.equals(mTarget.getUserId(), mMark) && mChatData.size() > 0) {
                            long time = mChatData.get(mChatData.size() - 1).getReceivedTime();
                            long now = System.currentTimeMillis();
                            // The title animation starts only if the newest row is 1 to 5 minutes
                            // old: a message received 180,000 ms ago is inside the window and
                            // posts 103 after 2 seconds, while one 30,000 ms old is not.
                            if (time < now - 60000 && time > now - 300000) {
                                if (mUserModel.getLollipop() == 0) {
                                    sendEmptyMessageDelayed(103, 2000);
                                }
                            }
                        }
                    }
                    break;
                case 11://刷新到mList中
                    if (msg.obj != null) {
                        mChatData.add((io.rong.imlib.model.Message) msg.obj);
                        mAdapter.notifyDataSetChanged();
                        mChatList.setSelection(mChatData.size());
                    }
                    break;
                case 12:
                    if (msg.obj != null) {
                        // Scans from the end because the placeholder matching this upload key is
                        // usually the most recent row. Only the newest match is removed.
                        for (int i = mChatData.size(); i > 0; i--) {
                            if (TextUtils.equals(mChatData.get(i - 1).getExtra(), msg.obj.toString())) {
                                mChatData.remove(i - 1);
                                mAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                    break;
                case 10:
                    // Posted by the layout listener after the list resizes.
                    mChatList.setSelection(mChatData.size());
                    break;
                // The title states form a loop. 101 goes to 101 or 102, 102 goes to 103 or 104,
                // 103 goes to 103 or 104, and 104 goes to 101 two times in three or to 103
                // otherwise. Every state reschedules itself every 800 ms until onDestroyView.
                case 101:
                    tTitle.setText("输入中..");
                    // nextInt(2) gives 0 or 1, so this schedules 101 or 102.
                    sendEmptyMessageDelayed(new Random().nextInt(2) + 101, 800);
                    break;
                case 102:
                    tTitle.setText("输入中...");
                    sendEmptyMessageDelayed(new Random().nextInt(2) + 103, 800);
                    break;
                case 103:
                    tTitle.setText(mTarget.getName());
                    sendEmptyMessageDelayed(new Random().nextInt(2) + 103, 800);
                    break;
                case 104:
                    tTitle.setText("输入中.");
                    if (new Random().nextInt(3) > 0) {
                        sendEmptyMessageDelayed(101, 800);
                    } else {
                        sendEmptyMessageDelayed(103, 800);
                    }
                    break;
            }
        }

    };

    private ListView mChatList;
    private KeyBoard keyBoard;
    private ImageView cAvatar;
    private FeeDialog feeDialog;
    private GetLocalImage localImage;

}
