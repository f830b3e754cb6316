package quasator.android.sers.sers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import libs.im.com.build.model.MessageModel;
import libs.im.com.build.model.UpPicManager;
import libs.im.com.build.model.UserModel;
import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.ResultCallback;
import libs.im.com.build.utils.AbSharedUtil;

import making.mf.com.mmlib.R;

import plugin.im.entity.entity.data.entity.CacheData;
import plugin.im.entity.entity.data.entity.UserEntity;
import plugin.im.entity.entity.data.struct.GuideResult;
import plugin.im.entity.entity.data.struct.LoginResult;

import quasator.android.acts.Acts.MomoAct;
import libs.im.com.build.nwork.RequestConfig;

public class IMService extends Service {

    private final String MsgStep = "MsgStep";

    private CacheData mCacheData;
    private MessageModel messageModel;

    private int idIcon = 0;
    private long mLastNotiTime = 0;
    private ArrayList<String> mRandomList;
    private NotificationManager mNotiManager;

    public IMService() {
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String notiList = AbSharedUtil.getString(getApplicationContext(), "NotiList");
        if (mCacheData == null) {
            mCacheData = UserModel.getInstance().getCache(getApplicationContext());
            MobclickAgent.onEvent(this, "cache_null", UserModel.getInstance().getUid());
        }
        if (mCacheData == null) {
            NotiService.notiMsg(this, "Action_Config");
            return super.onStartCommand(intent, flags, startId);
        }
        int status = mCacheData.getStatus();
        if (status > 1) {
            int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            if (day != AbSharedUtil.getInt(getApplicationContext(), "NotiTime") && mRandomList.size() == 0) {
                List<String> temps = mCacheData.getItems();
                for (String id : temps) {
                    if (!notiList.contains(id)) {
                        notiList = id + "," + notiList;
                        mRandomList.add(id);
                        if (mRandomList.size() == 2) {
                            break;
                        }
                    }
                }
                AbSharedUtil.putString(getApplicationContext(), "NotiList", notiList);
                AbSharedUtil.putInt(getApplicationContext(), "NotiTime", day);
            }
        } else if (status == 1) {
            List<String> temps = mCacheData.getItems();
            if (!TextUtils.isEmpty(notiList)) {
                String[] data = notiList.split(",");
                Collections.addAll(mRandomList, data);
                if (mRandomList.size() < 9) {
                    ArrayList<String> tempList = new ArrayList<>();
                    int index = temps.isEmpty() ? 0 : new Random().nextInt(temps.size());
                    int i = 0;
                    while (tempList.size() < 5 && i < temps.size()){
                        String id = temps.get((index + i) % temps.size());
                        if (!mRandomList.contains(id)) {
                            tempList.add(id);
                            notiList = id + "," + notiList;
                        }
                        i++;
                    }
                    mRandomList.clear();
                    mRandomList.addAll(tempList);
                    AbSharedUtil.putString(getApplicationContext(), "NotiList", notiList);
                }
            }
        } else {
            if (!TextUtils.isEmpty(notiList)) {
                String[] data = notiList.split(",");
                if (status == 0 && mRandomList.isEmpty()) {
                    Collections.addAll(mRandomList, data);
                }
            } else {
                mRandomList.clear();
            }
        }
        if (!mHandler.hasMessages(0)) {
            mHandler.sendEmptyMessageDelayed(0, 10000);
        }
        return 1;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        messageModel = MessageModel.getInstance();
        mRandomList = new ArrayList<>();
        mNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        idIcon = R.drawable.icon02;
    }

    //=========================================================================

    private void checkStep(String id) {
        String data = mCacheData.getDes(id);
        int step = AbSharedUtil.getInt(getApplicationContext(), MsgStep + id);
        if (step < 0) step = 0;
        if (!TextUtils.isEmpty(data)) {
            if (step == 0 && !messageModel.checkNoti()) {
                mRandomList.remove(id);
                mRandomList.add(id);
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                String[] list = data.split("=");
                if (step < list.length) {
                    int delay = (new Random().nextInt(5) + 10) * 1000;
                    if (step > 0) {
                        delay += 15000;
                        if (!mHandler.hasMessages(0)) {
                            mHandler.sendEmptyMessageDelayed(0, 1000);
                        }
                    }
                    if (mHandler.hasMessages(2)) {
                        if (mHandler.hasMessages(2, id)) {
                            mRandomList.remove(id);
                            mRandomList.add(id);
                        }
                    } else {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(2, id), delay);
                    }
                } else {
                    mRandomList.remove(id);
                    mHandler.sendEmptyMessage(0);
                }
            }
        } else {
            mRandomList.remove(id);
            mHandler.sendEmptyMessageDelayed(0, 2000);
        }
        if (mRandomList.size() == 0) {
            mHandler.removeMessages(2);
            mHandler.removeMessages(1);
            mHandler.removeMessages(0);
            int status = mCacheData.getStatus();
            if (status < 2) {
                mCacheData.setStatus(status + 1);
                mHandler.sendEmptyMessage(4);
            } else {
                AbSharedUtil.putInt(getApplicationContext(), "NotiTime", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
            }
        }
    }

    private void addRecent() {
        HttpUtils.get(RequestConfig.Url_Guide_G, new ResultCallback<GuideResult>() {
            @Override
            public void onSuccess(GuideResult response) {
                if (response.isRequestOk()) {
                    List<UserEntity> list = response.getList();
                    if (list != null) {
                        for (UserEntity entity : list) {
                            mCacheData.setNewItem(entity);
                        }
                    }
                    UserModel.getInstance().refreshCache(getApplicationContext());
                }
            }
        });
    }

    private void sendNewMsg(UserInfo entity) {
        if (entity != null) {
            String id = entity.getUserId();
            String data = mCacheData.getDes(id);
            int step = AbSharedUtil.getInt(getApplicationContext(), MsgStep + id);
            if (step < 0) step = 0;
            if (!TextUtils.isEmpty(data)) {
                String[] list = data.split("=");
                if (list != null && step < list.length) {
                    MessageContent content = getMsgContent(list[step], entity);
                    if (content != null) {
                        io.rong.imlib.model.Message rcMsg = io.rong.imlib.model.Message.obtain(id, Conversation.ConversationType.PRIVATE, content);
                        rcMsg.setReceivedTime(System.currentTimeMillis());
                        messageModel.insertMessage(rcMsg);
                        AbSharedUtil.putInt(getApplicationContext(), MsgStep + id, step + 1);
                        HashMap<String, String> mEventMap = new HashMap<>();
                        mEventMap.put("target", id);
                        mEventMap.put("step", "" + step);
                        mEventMap.put("uid", UserModel.getInstance().getUid());
                        MobclickAgent.onEvent(this, "pushchat", mEventMap);
                        showInNotificationBar(rcMsg);
                    }
                }
            }
        }
    }

    private MessageContent getMsgContent(String msg, UserInfo entity) {
        MessageContent content;
        if (TextUtils.isEmpty(msg) || entity == null) {
            content = TextMessage.obtain("");
        } else {
            if (TextUtils.equals(msg, "ppg") || TextUtils.equals(msg, "pag")) {
                content = ImageMessage.obtain(null, null);
                ((ImageMessage) content).setRemoteUri(Uri.parse(UpPicManager.getPicUrl(entity.getUserId() + msg)));
                ((ImageMessage) content).setExtra(messageModel.getExtraString(entity));
            } else if (msg.endsWith("acm")) {
                File voice = new File(getCacheDir().getAbsolutePath(), msg);
                if (!voice.exists()) {
                    downloadVoice(msg);
                    return null;
                }
                content = VoiceMessage.obtain(Uri.fromFile(voice), 5);
                ((VoiceMessage) content).setExtra(messageModel.getExtraString(entity));
            } else {
                content = TextMessage.obtain(msg);
                ((TextMessage) content).setExtra(messageModel.getExtraString(entity));
            }
            content.setUserInfo(entity);
        }
        return content;
    }

    //=========================================================================

    private void getUserInfo(String uid) {
        if (mCacheData.containUser(uid)) {
            mHandler.obtainMessage(10, uid).sendToTarget();
        } else if (!uid.startsWith("p")) {
            HttpUtils.get(RequestConfig.Url_Info_G + uid, new ResultCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult response) {
                    if (response.isRequestOk()) {
                        UserEntity info = response.getInfo();
                        if (info != null) {
                            mCacheData.setNewItem(info);
                            mHandler.obtainMessage(10, info.getId()).sendToTarget();
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {
                }
            });
        } else {
            mRandomList.remove(uid);
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (UserModel.getInstance().isVip() || UserModel.getInstance().getLollipop() != 0) {
                        removeMessages(0);
                        return;
                    }
                    if (mRandomList.size() > 0) {
                        this.obtainMessage(1, mRandomList.get(0)).sendToTarget();
                    }
                    break;
                case 1:
                    if (msg.obj != null) {
                        checkStep(msg.obj.toString());
                    }
                    break;
                case 2:
                    if (msg.obj != null) {
                        getUserInfo(msg.obj.toString());
                    }
                    break;
                case 4:
                    addRecent();
                    break;
                case 10:
                    if (msg.obj != null) {
                        sendNewMsg(mCacheData.getUser(msg.obj.toString()));
                        sendEmptyMessage(0);
                    } else {
                        removeMessages(0);
                        sendEmptyMessageDelayed(0, 30000);
                    }
                    break;

            }
        }
    };

    private void showInNotificationBar(io.rong.imlib.model.Message msg) {
        boolean setNotic = AbSharedUtil.getBoolean(getApplicationContext(), "SetNotice", true);
        if (!setNotic || msg == null || msg.getContent() == null) {
            return;
        }
        String uName = "";
        MessageContent content = msg.getContent();
        UserInfo user = content.getUserInfo();
        if (user != null) {
            uName = user.getName();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(uName);
        builder.setContentText(uName + "发送了一条新消息");
        if (idIcon > 0) builder.setSmallIcon(idIcon);
        builder.setTicker(uName + "发送了一条新消息");
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        if (AbSharedUtil.getBoolean(getApplicationContext(), "SetSound", true) &&
                (System.currentTimeMillis() - mLastNotiTime > 15000 || mLastNotiTime == 0)) {
            builder.setVibrate(new long[]{0, 300, 500, 300});
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            RingtoneManager.getRingtone(getApplicationContext(), notification).play();
        }
        mLastNotiTime = System.currentTimeMillis();
        if (messageModel.checkNoti()) {
            return;
        }
        if (idIcon > 0)
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), idIcon));
        Intent intent = new Intent(this, MomoAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("NoticePage", true);
        int notificationId = idIcon;
        if (!TextUtils.isEmpty(msg.getTargetId())) {
            if (msg.getTargetId().startsWith("p")) {
                notificationId = Integer.valueOf(msg.getTargetId().substring(1));
            } else {
                notificationId = Integer.valueOf(msg.getTargetId());
            }
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        mNotiManager.notify(notificationId, builder.build());
    }

    private void downloadVoice(final String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        HttpUtils.downloadFiles(UpPicManager.getPicUrl(name), getCacheDir().getAbsolutePath(), new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
            }
        }, false);
    }

}
