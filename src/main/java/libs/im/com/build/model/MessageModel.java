/*
 * Wraps the RongIM client as one shared instance that routes private-chat messages between the IM
 * service and the chat screens. Each received, sent or locally inserted message passes through
 * updateMessage, which reads the JSON extra on its content to decide which conversation the
 * message belongs to, then posts it to the Handler registered for the open room and refreshes
 * conversation state. Shared state is the open room (mCurrentRoom), a map from room id to the IM
 * target id that outgoing messages go to, and a map from room id to Handler. A screen calls
 * openChat before receiving messages, fills the target map through setRoomId or setMarkID, and
 * calls finishChat on leaving.
 */
package libs.im.com.build.model;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.message.VoiceMessageHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import libs.im.com.build.utils.AbSharedUtil;

import plugin.im.entity.entity.data.struct.ExtraInfo;

public class MessageModel {

    private RongIMClient mClient;
    private String mCurrentRoom = "";
    private onNotiInformation onNotiInformationListener;
    private ConManager mNotiManager;
    private VoiceMessageHandler mVoiceHelper;
    private int showAct = 0;
    /**
     * Keyed by room id; the value is the IM target id that sendRoomMessage, sendImageView and
     * finishChat use for that room, which may differ from the room id itself.
     */
    private HashMap<String,String> mRoomMap = new HashMap<>();
    /**
     * Keyed by room id; only the entry for mCurrentRoom ever receives messages, with what 0 for a
     * single message and what 1 for a history list.
     */
    private HashMap<String,Handler> mListenerMap = new HashMap<>();

    private static MessageModel mInstance = null;

    private MessageModel() {
        mClient = RongIMClient.getInstance();
        //注册消息接收回调
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int i) {
                //判断是否消息通知
                MessageContent msg = message.getContent();
                if(msg instanceof InformationNotificationMessage){
                    if(onNotiInformationListener != null){
                        // Information notifications are passed on as their pay type, read from the
                        // extra, before the normal message update below.
                        onNotiInformationListener.onReceived(getExtraType(msg));
                    }
                }
                //消息刷新
                updateMessage(message,true);
                return false;
            }
        });
    }
    //单例模式实现
    public static MessageModel getInstance() {
        // Locking on the class makes the null check and creation atomic, so concurrent first calls
        // still build a single instance and register the receive listener once.
        synchronized (MessageModel.class){
            if(mInstance==null){
                mInstance = new MessageModel();
            }
        }
        return mInstance;
    }

    //消息通知监听
    public interface onNotiInformation {
        void onReceived(String payType);
    }

    //退出登录
    public void logout(){
        logoutIM();
        // Runs after the disconnect and drops all private conversations; both callbacks ignore the
        // result.
        mClient.clearConversations(new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, Conversation.ConversationType.PRIVATE);
    }

    //融云链接状态
    public boolean isIMConnect(){
        RongIMClient.ConnectionStatusListener.ConnectionStatus status = mClient.getCurrentConnectionStatus();
        return (status == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
    }
    //注销链接
    public void logoutIM(){
        if(mClient.getCurrentConnectionStatus()==RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED){
            mClient.logout();
        }
    }
    //链接去连接
    public void loginIM(String token){
        // Only starts a connection when not already connected, and passes no callback, so connect
        // errors are not reported back here.
        if(mClient.getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED){
            RongIMClient.connect(token, null);
        }
    }

    //监听注册
    public void setNotiManager(ConManager notiManager) {
        this.mNotiManager = notiManager;
    }
    public void removeNotiManager() {
        this.mNotiManager = null;
    }

    //重置对话房间
    public void setRoomId(String roomId){
        // Maps the open room to the given target, so openChat must have set mCurrentRoom first;
        // with no room open the entry is stored under "".
        mRoomMap.put(mCurrentRoom,roomId);
    }

    //判断官方ID
    public boolean isServerRoom(String roomId){
        // True for any id shorter than 4 characters, or for a 7-character id starting with
        // "100001", e.g. "1000013" is true and "1000130" is false.
        return ((roomId.length()<4) || (roomId.length()==7)&&(roomId.startsWith("100001")));
    }

    //首页显示状态计数
    public void setHomeStatus() {
        showAct++;
        // Folding the counter back to its parity keeps it small without changing checkNoti, e.g.
        // the 11th call gives 11, reduced to 1, still odd.
        if(showAct>10){
            showAct = showAct%2;
        }
    }
    public boolean checkNoti() {
        return (showAct%2)==1;
    }

    //查看聊天内容拉取消息>首页
    public void openChat(String roomId,Handler handler){
        mCurrentRoom = roomId;
        if(mNotiManager!=null){
            // Marks the room read before its Handler is registered.
            mNotiManager.setRead(mCurrentRoom);
        }
        mListenerMap.put(roomId,handler);
    }
    public String getCurrentRoom() {
        return mCurrentRoom;
    }
    //关闭会话
    public void finishChat(String roomId){
        if(mRoomMap.containsKey(roomId)){
            if(TextUtils.equals(roomId,mCurrentRoom)){
                mCurrentRoom = "";
            }
            // Only rooms that got a target through setRoomId or setMarkID are cleaned up; an
            // unknown room id leaves mCurrentRoom and its Handler in place.
            String targetId = mRoomMap.remove(roomId);
            mListenerMap.remove(roomId);
            // A room mapped to itself keeps its stored conversation; only a separate target
            // conversation is deleted.
            if(!TextUtils.equals(targetId,roomId)){
                mClient.removeConversation(Conversation.ConversationType.PRIVATE,targetId,null);
            }
        }
    }

    //设置消息监听
    public void setNotiListener(onNotiInformation onNotiInformationListener) {
        this.onNotiInformationListener = onNotiInformationListener;
    }
    public void setHelper(VoiceMessageHandler helper) {
        this.mVoiceHelper = helper;
    }

    //获取当前会话消息
    public void getChatHistory(String roomId, int lastId) {
        // Fetches up to 50 private messages before lastId from local storage.
        mClient.getHistoryMessages(Conversation.ConversationType.PRIVATE, roomId, lastId, 50, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                // The result goes to the Handler of the room open when the callback runs, not
                // necessarily the roomId asked for.
                if(mListenerMap.containsKey(mCurrentRoom) && messages!=null){
                    // Reverses the list in place before posting it as what 1.
                    Collections.reverse(messages);
                    mListenerMap.get(mCurrentRoom).obtainMessage(1,messages).sendToTarget();
                }
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    //发送消息>对话页
    public void sendRoomMessage(MessageContent msg) {
        // Null when the open room has no mapping yet, and that null is passed on as the target.
        String targetId = mRoomMap.get(mCurrentRoom);
        sendMessage(targetId,msg);
    }

    //发送消息 数据添加
    public void sendMessage(String target,MessageContent msg) {
        Message sendMsg = Message.obtain(target, Conversation.ConversationType.PRIVATE, msg);
        if(msg instanceof VoiceMessage){
            // Voice content is encoded by the handler set through setHelper, which must have been
            // called before a voice message is sent.
            mVoiceHelper.encodeMessage(sendMsg);
        }
        mClient.sendMessage(sendMsg,null,null,new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }
            @Override
            public void onSuccess(Message message) {
                // Both outcomes run the message through updateMessage with isNew false, so the
                // sender's screen shows it even when sending failed, but it is never marked
                // unread.
                updateMessage(message,false);
            }
            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                updateMessage(message,false);
            }
        });

    }

    //消息更新
    public void updateMessage(Message message, final boolean isNew) {
        final String targetId = message.getTargetId();
        // Locally built messages have no received time; copying the sent time gives them one for
        // ordering.
        if(message.getReceivedTime() == 0){
            message.setReceivedTime(message.getSentTime());
        }
        MessageContent msg = message.getContent();
        ExtraInfo info = null;
        String extra = getMsgExtra(msg);
        try {
            // A missing or malformed extra leaves info null, and the message's conversation is
            // then removed below.
            info = new Gson().fromJson(extra, ExtraInfo.class);
        }catch (Exception e){
        }
        if(info != null){
            // The message stays in its own conversation when the extra names the target or the
            // logged-in user; otherwise it is moved to the conversation the extra names.
            if (TextUtils.equals(targetId, info.id)||TextUtils.equals(UserModel.getInstance().getUserInfo().getId(),info.id)) {
                //显示在正常列表
                if(mListenerMap.containsKey(mCurrentRoom) && TextUtils.equals(targetId,mCurrentRoom)){
                    mListenerMap.get(mCurrentRoom).obtainMessage(0,message).sendToTarget();
                }
                // Counts as new only for incoming messages whose room is not the one open.
                upConInfo(message,isNew && !TextUtils.equals(mCurrentRoom,targetId));
            } else {
                //将数据显示在指定消息体下
                String roomId = info.id;
                // Re-targets the message to the room named in the extra, and below replaces the
                // sender with that room when the original target sent it, e.g. target "7" sending
                // with extra id "50" is stored under "50" as sent by "50".
                message.setTargetId(roomId);
                if(TextUtils.equals(message.getSenderUserId(),targetId)){
                    message.setSenderUserId(roomId);
                }
                // The re-targeted copy is stored as a new local message; the posting and update
                // wait for the stored copy from the callback.
                mClient.insertMessage(Conversation.ConversationType.PRIVATE, roomId, message.getSenderUserId(), message.getContent(), new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        if(mListenerMap.containsKey(mCurrentRoom) && TextUtils.equals(message.getTargetId(),mCurrentRoom)){
                            mListenerMap.get(mCurrentRoom).obtainMessage(0,message).sendToTarget();
                        }
                        upConInfo(message,isNew && !TextUtils.equals(mCurrentRoom,message.getTargetId()));
                    }
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
            }
        }else{
            mClient.removeConversation(Conversation.ConversationType.PRIVATE, targetId, null);
        }
    }

    //发送图片消息
    public void sendImageView(String roomId, ImageMessage message,
                              RongIMClient.SendImageMessageWithUploadListenerCallback callback){
        if(TextUtils.isEmpty(roomId)){
            // An empty room id falls back to the target mapped for the open room.
            roomId = mRoomMap.get(mCurrentRoom);
        }
        // Sends with a fixed push text; progress and result go only to the caller's callback,
        // without going through updateMessage.
        mClient.sendImageMessage(Message.obtain(roomId,
                Conversation.ConversationType.PRIVATE, message), "[图片]",null, callback);
    }


    //插入消息
    public void insertMessage(Message message) {
        mClient.insertMessage(Conversation.ConversationType.PRIVATE, message.getTargetId(), message.getSenderUserId(), message.getContent(), new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                if(mListenerMap.containsKey(mCurrentRoom) && TextUtils.equals(mCurrentRoom,message.getTargetId())){
                    mListenerMap.get(mCurrentRoom).obtainMessage(0,message).sendToTarget();
                }
                // Locally inserted messages always count as new, even when their room is open.
                upConInfo(message,true);
            }
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }
    //消息插入数据并更新会话
    private void upConInfo(Message message, boolean isNew) {
        if(isNew){
            // New messages get received status 0 and sent status SENT; a null callback ignores
            // both results.
            mClient.setMessageReceivedStatus(message.getMessageId(),new Message.ReceivedStatus(0),null);
            mClient.setMessageSentStatus(message.getMessageId(), Message.SentStatus.SENT,null);
        }
        if(mNotiManager!=null){
            // The manager marks a message unread only when it is new and its room is not the open
            // one.
            mNotiManager.upCon(message, isNew && !TextUtils.equals(message.getTargetId(), mCurrentRoom));
        }else{
            //更新会话
            UserInfo userInfo = getExtraInfo(message.getContent());
            String uri = "";
            if (userInfo != null && userInfo.getPortraitUri()!=null){
                uri = userInfo.getPortraitUri().toString();
            }
            if (userInfo != null) {
                mClient.updateConversationInfo(Conversation.ConversationType.PRIVATE,userInfo.getUserId(),userInfo.getName(),uri,null);
            }
        }
    }

    //消息内容
    private String getMsgExtra(MessageContent msg) {
        // Only text, image, voice and information notification contents carry an extra here; any
        // other type gives null.
        String extra = null;
        if(msg instanceof TextMessage){
            extra = ((TextMessage) msg).getExtra();
        }else if(msg instanceof ImageMessage){
            extra = ((ImageMessage) msg).getExtra();
        }else if(msg instanceof VoiceMessage){
            extra = ((VoiceMessage) msg).getExtra();
        }else if(msg instanceof InformationNotificationMessage){
            extra = ((InformationNotificationMessage) msg).getExtra();
        }
        return extra;
    }
    //消息内容封装
    public String getExtraString(UserInfo userInfo){
        return new ExtraInfo(userInfo).getJsonString();
    }
    public UserInfo getExtraInfo(MessageContent msg) {
        String extra = getMsgExtra(msg);
        if(extra != null){
            // Parses without catching, so a malformed extra throws to the caller instead of
            // returning null.
            return new Gson().fromJson(extra,ExtraInfo.class).getUseInfo();
        }
        return null;
    }
    //获取支付类型
    public String getExtraType(MessageContent msg) {
        // Returns "" when the content has no extra or it cannot be parsed.
        String extra = getMsgExtra(msg);
        ExtraInfo info = null;
        try {
            info = new Gson().fromJson(extra, ExtraInfo.class);
        }catch (Exception e){
        }
        if(info != null){
            return info.getPayType();
        }
        return "";
    }

    //设置Id标识
    public void setMarkID(Context context) {
        String markId = AbSharedUtil.getString(context,"SendMark");
        // The current room is saved under "SendMark" only once, when nothing is stored yet and a
        // room is open.
        if(TextUtils.isEmpty(markId) && !TextUtils.isEmpty(mCurrentRoom)){
            AbSharedUtil.putString(context,"SendMark",mCurrentRoom);
            if(!TextUtils.equals(mCurrentRoom,"1000000") && !TextUtils.equals(mCurrentRoom,"1000001")){
                boolean isRoomId = true;
                // A numeric id longer than 6 characters and above 2121000 is mapped to itself,
                // e.g. "2200000"; a lower one such as "1500000", a shorter id, or a non-numeric id
                // that makes valueOf throw keeps isRoomId true and maps to the user's default
                // room.
                if(mCurrentRoom.length()>6){
                    try {
                        Integer number = Integer.valueOf(mCurrentRoom);
                        if(number > 2121000){
                            mRoomMap.put(mCurrentRoom,mCurrentRoom);
                            isRoomId = false;
                        }
                    }catch (Exception e){
                    }
                }
                if(isRoomId){
                    mRoomMap.put(mCurrentRoom, UserModel.getInstance().getDefaultRoom());
                }
            }
        }
    }
    public String getMarkId(Context context){
        return AbSharedUtil.getString(context,"SendMark");
    }


}
