/*
 * A chat list row that renders one YxMessage in one of two modes: an auth plot card for the
 * TypeMsgContent[2] extra type, or a normal bubble that sits on the left or right with an avatar,
 * a name line, text or an image thumbnail, and a time. initView inflates the layout and binds the
 * fields. setIconClick supplies the click callback and an avatar map, and setMessage reads both on
 * each bind. Because a row can be bound again with a different message, setMessage re-sets
 * visibility, gravity, padding and backgrounds on every call, and it mirrors the padding only when
 * the side actually changes.
 */
package com.im.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.im.entity.YxMessage;
import com.im.entity.YxMessageExtra;
import com.velrorix.R;
import com.velrorix.newdevelop.manager.YXAuthPlayManager;
import com.velrorix.ui.customview.ChatHeadImage;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.DateUtil;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.HashMap;

public class LayoutAuthChat extends RelativeLayout {
    @InjectView(R.id.tv_chatitem_time) TextView mChatTime;

    @InjectView(R.id.ch_chatitem_left) ChatHeadImage mLeftIcon;
    @InjectView(R.id.ch_chatitem_right) ChatHeadImage mRightIcon;

    @InjectView(R.id.ll_chatitem_text) LinearLayout mChatBg;
    @InjectView(R.id.tv_chatitem_text) TextView mChatText;
    @InjectView(R.id.iv_chatitem_image) ImageView mChatImage;

    @InjectView(R.id.ll_chatitem_name) LinearLayout mChatTitle;
    @InjectView(R.id.tv_chatitem_name) TextView mChatName;
    @InjectView(R.id.tv_chatitem_career) TextView mChatCareer;
    @InjectView(R.id.tv_chatitem_clue) TextView mChatClue;
    @InjectView(R.id.ll_chatitem_content) LinearLayout mChatContent;
    @InjectView(R.id.rl_chat_content) RelativeLayout mChatView;

    @InjectView(R.id.tv_auth_title) TextView mAuthTitle;
    @InjectView(R.id.tv_auth_name) TextView mAuthName;
    @InjectView(R.id.tv_auth_content) TextView mAuthContent;
    @InjectView(R.id.ll_auth_content) LinearLayout mAuthPlot;
    @InjectView(R.id.ch_auth_img) RoundImage mAuthHeader;

    /**
     * Maps a sender uid to an avatar URL; it is checked after the message extra's avatar and
     * before the UserInfo portrait.
     */
    private HashMap<String, String> mMapAvatar;

    private ItemsClickInterface mIconClickListener;
    private String mType = YxMessageExtra.TypeMsgContent[1];

    public LayoutAuthChat(Context context) {
        super(context);
        initView();
    }

    public LayoutAuthChat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LayoutAuthChat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LayoutAuthChat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * ButterKnife.inject must run after the inflate, because the injected fields point at views
     * that the inflate attaches to this layout; both avatars share one click handler.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_item_m, this, true);
        ButterKnife.inject(this);
        mLeftIcon.setOnClickListener(mIconClick);
        mRightIcon.setOnClickListener(mIconClick);
    }

    public void setIconClick(ItemsClickInterface listener, HashMap<String, String> map) {
        this.mIconClickListener = listener;
        this.mMapAvatar = map;
    }

    /**
     * Clicks are dropped until setIconClick supplies a listener.
     */
    private OnClickListener mIconClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIconClickListener != null) {
                mIconClickListener.onIconClick(v);
            }
        }
    };

    /**
     * uid is compared with the sender to decide whether the message is the viewer's own; showtime
     * is honoured only in the normal-chat branch, and the auth card always shows its time.
     */
    public void setMessage(YxMessage msg, String uid, boolean showtime) {
        if (TextUtils.equals(msg.getExtraType(), YxMessageExtra.TypeMsgContent[2])) {
            mAuthPlot.setVisibility(VISIBLE);
            mChatView.setVisibility(GONE);
            // Messages of the auth type must carry a TextMessage, or this cast throws.
            TextMessage data = (TextMessage) msg.getContent();
            YxMessageExtra extra = YxMessageExtra.obtain(data.getExtra());
            if (!TextUtils.isEmpty(extra.getAuthAvatar())) {
                // The left avatar's loader is used here to fill mAuthHeader, not the avatar
                // itself.
                mLeftIcon.loadImage(extra.getAuthAvatar(), mAuthHeader);
            }
            mAuthName.setText(extra.getRoleTitle());
            mAuthTitle.setText("进入" + YXAuthPlayManager.instance().getAuthTitle());
            mAuthContent.setText(data.getContent());
            mChatTime.setVisibility(VISIBLE);
            // The sent time is in milliseconds and is divided by 1000 and cast to int, so DateUtil
            // receives whole seconds.
            mChatTime.setText(DateUtil.returnDateWithDayAndTime((int) (msg.getSentTime() / 1000)));
            if (extra.isAuthNpc()) {
                mAuthPlot.setBackgroundResource(R.drawable.shape_play_auth_play_chat_npc);
                mAuthName.setTextColor(Color.parseColor("#386294"));
            } else {
                mAuthPlot.setBackgroundResource(R.drawable.shape_play_auth_play_chat);
                mAuthName.setTextColor(Color.parseColor("#840438"));
            }
        } else {
            String sendUid = msg.getSenderUserId();
            mAuthPlot.setVisibility(GONE);
            mChatView.setVisibility(VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mChatBg.getLayoutParams();
            ChatHeadImage icon;
            // A message counts as the viewer's own if its direction is SEND or its sender id
            // equals uid.
            if (msg.getMessageDirection() == Message.MessageDirection.SEND || TextUtils.equals(uid, sendUid)) {
                icon = mRightIcon;
                // The side flip, including swapping left and right padding, runs only when the
                // gravity changes; running it on every bind would mirror the padding back and
                // forth on a reused row.
                if (lp.gravity != Gravity.RIGHT) {
                    mChatBg.setGravity(Gravity.RIGHT);
                    lp.gravity = Gravity.RIGHT;
                    mLeftIcon.setVisibility(INVISIBLE);
                    mRightIcon.setVisibility(VISIBLE);
                    mChatText.setPadding(mChatText.getPaddingRight(), mChatText.getPaddingTop(), mChatText.getPaddingLeft(), mChatText
                            .getPaddingBottom());
                    mChatContent.setPadding(mChatContent.getPaddingRight(), 0, mChatContent.getPaddingLeft(), 0);
                }
                // The background is refreshed on every bind, even when the side is unchanged,
                // because the message type can differ.
                mChatBg.setBackgroundResource(getBgMsg(msg.getExtraType(), true));
            } else {
                icon = mLeftIcon;
                mChatBg.setBackgroundResource(getBgMsg(msg.getExtraType(), false));
                // The mirror-image check: the row switches back to the left only if it is
                // currently laid out on the right.
                if (lp.gravity == Gravity.RIGHT) {
                    mChatBg.setGravity(Gravity.LEFT);
                    lp.gravity = Gravity.LEFT;
                    mLeftIcon.setVisibility(VISIBLE);
                    mRightIcon.setVisibility(INVISIBLE);
                    mChatText.setPadding(mChatText.getPaddingRight(), mChatText.getPaddingTop(), mChatText.getPaddingLeft(), mChatText
                            .getPaddingBottom());
                    mChatContent.setPadding(mChatContent.getPaddingRight(), 0, mChatContent.getPaddingLeft(), 0);
                }
            }
            // The visible avatar is tagged with the sender id from the message, before sendUid may
            // be replaced by the UserInfo id below.
            icon.setTag(sendUid);
            // 根据消息类型填充消息内容
            if (msg.getContent() != null) {
                MessageContent msgContent = msg.getContent();
                // It stays an empty extra when the content is neither text nor image, so the name
                // and avatar checks below still have an object to read.
                YxMessageExtra extra = new YxMessageExtra();
                // 文本消息
                if (msgContent instanceof TextMessage) {
                    TextMessage tMsg = (TextMessage) msgContent;
                    mChatText.setText(tMsg.getContent());
                    mChatBg.setVisibility(VISIBLE);
                    mChatImage.setVisibility(GONE);
                    mChatBg.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The bubble's first child is passed to the callback, and returning
                            // true consumes the long press; a new listener is installed on every
                            // bind.
                            if (v instanceof LinearLayout && mIconClickListener != null) mIconClickListener.onTextLongClick(((LinearLayout) v).getChildAt(0));
                            return true;
                        }
                    });
                    extra = YxMessageExtra.obtain(tMsg.getExtra());
                } else if (msgContent instanceof ImageMessage) {
                    ImageMessage tMsg = (ImageMessage) msgContent;
                    String path = tMsg.getThumUri().getPath();
                    mChatBg.setVisibility(GONE);
                    mChatImage.setVisibility(VISIBLE);
                    // lpImage is the same params object as lp, so the image takes the side gravity
                    // chosen above.
                    LinearLayout.LayoutParams lpImage = (LinearLayout.LayoutParams) mChatBg.getLayoutParams();
                    lpImage.gravity = lp.gravity;
                    mChatImage.setLayoutParams(lpImage);
                    extra = YxMessageExtra.obtain(tMsg.getExtra());
                    // The thumbnail is decoded from disk on this thread, and only when the path is
                    // non-empty.
                    if (!TextUtils.isEmpty(path)) mChatImage.setImageBitmap(BitmapFactory.decodeFile(path));
                }

                UserInfo user = msgContent.getUserInfo();
                if (user != null) {
                    // A sender id in UserInfo overrides the message's sender id for the avatar
                    // lookup and for the own-message check below.
                    sendUid = user.getUserId();
                }
                // The avatar comes first from the extra, then from mMapAvatar, then from the
                // UserInfo portrait; if none applies, the icon keeps whatever it showed before.
                if (!TextUtils.isEmpty(extra.getAuthAvatar())) {
                    icon.loadImage(extra.getAuthAvatar());
                } else if (mMapAvatar != null && mMapAvatar.containsKey(sendUid)) {
                    icon.loadImage(mMapAvatar.get(sendUid));
                } else if (user != null) {
                    icon.loadImage(user.getPortraitUri().toString());
                }

                // The viewer's own messages show no name line.
                if (TextUtils.equals(uid, sendUid)) {
                    mChatTitle.setVisibility(GONE);
                } else {
                    mChatTitle.setVisibility(VISIBLE);
                    
                    // NPC messages show the role title and the role type in separate views.
                    if (extra.isAuthNpc()) {
                        mChatCareer.setVisibility(VISIBLE);
                        mChatName.setText(extra.getRoleTitle());
                        mChatCareer.setText(extra.getRoleType());
                    } else {
                        mChatCareer.setVisibility(INVISIBLE);
                        String roleName = "";
                        // The combined "title-type" label is built only when both parts are
                        // non-empty, otherwise it stays empty.
                        if (extra != null && !TextUtils.isEmpty(extra.getRoleTitle()) && !TextUtils.isEmpty(extra.getRoleType())) {
                            roleName = extra.getRoleTitle() + "-" + extra.getRoleType();
                        }
                        if (TextUtils.equals(extra.getType(), YxMessageExtra.TypeMsgContent[4])) {
                            // For the TypeMsgContent[4] type the label is prefixed with the user's
                            // name, or the sender id if there is none; for example name "A", title
                            // "X" and type "Y" give "A-饰X Y", and with no role it becomes "A-饰".
                            roleName = (user != null ? user.getName() : sendUid) + "-饰" + roleName.replace("-", " ");
                        }
                        mChatName.setText(roleName);
                    }
                }
            }

            if (showtime) {
                mChatTime.setVisibility(VISIBLE);
                mChatTime.setText(DateUtil.returnDateWithDayAndTime((int) (msg.getSentTime() / 1000)));
            } else {
                mChatTime.setVisibility(GONE);
            }
        }
    }

    /**
     * The viewer's own messages always get bg_chat_r; other messages get bg_play_l for
     * "officialText" and bg_chat_l0 for any other type. type must be non-null, because switching
     * on a null String throws.
     */
    private int getBgMsg(String type, boolean mine) {
        int res = R.drawable.bg_chat_r;
        switch (type) {
            case "officialText":
                if (!mine) {
                    res = R.drawable.bg_play_l;
                }
                break;
            case "officialPlot":
            default:
                if (!mine) {
                    res = R.drawable.bg_chat_l0;
                }
                break;
        }
        return res;
    }
}
