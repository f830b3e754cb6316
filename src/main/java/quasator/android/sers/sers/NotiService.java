/*
 * IntentService that runs background jobs on its worker thread, one at a time, each chosen by an
 * "action" string extra that notiMsg puts into the start intent. Config fetch and logout with
 * clearing of notifications are handled on their own. Announcement and usage-report actions run
 * their step and then fall through to a gate on UserModel state (info ready, push open, gender 1,
 * not VIP, getLollipop 0). When that gate passes, it either shows an incoming-call screen once its
 * media has downloaded, or starts IMService. Network results arrive through ResultCallback and are
 * saved to shared preferences or reported as analytics events.
 */
package quasator.android.sers.sers;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.InformationNotificationMessage;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import libs.im.com.build.model.MessageModel;
import libs.im.com.build.model.UpPicManager;
import libs.im.com.build.model.UserModel;
import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.ResultCallback;
import libs.im.com.build.utils.AbSharedUtil;

import org.json.JSONObject;

import plugin.im.entity.entity.data.struct.BaseResult;

import quasator.android.acts.Acts.CallActivity;
import libs.im.com.build.nwork.RequestConfig;

public class NotiService extends IntentService {
    private MessageModel messageModel;

    public NotiService() {
        // "SetData" only names the worker thread.
        super("SetData");
        messageModel = MessageModel.getInstance();
    }

    public static void notiMsg(Context context, String action) {
        // A null context is ignored; otherwise each call queues one intent, and intents are
        // handled in arrival order.
        if (context != null) {
            Intent i = new Intent(context, NotiService.class);
            i.putExtra("action", action);
            context.startService(i);
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The platform can deliver a null intent when it restarts the service, and nothing runs in
        // that case.
        if (intent != null) {
            String action = intent.getStringExtra("action");
            if (TextUtils.equals(action, "Action_Config")) {
                //获取显示规则
                getConfig();

            } else if (TextUtils.equals(action, "ActionLogout")) {
                messageModel.logout();
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Clears every notification this app has posted, after the IM logout.
                mNotificationManager.cancelAll();
            } else {

                // Announce and Used are not exclusive branches: after their own step they reach
                // the gate below, so the same intent may also start IMService or show the call
                // screen.
                if (TextUtils.equals(action, "Action_Announce")) {
                    //发送公告
                    sendNotiMessage();

                    //取消后续公告
                    AbSharedUtil.putBoolean(getApplicationContext(), "AnnounceMsg", false);

                }

                if (TextUtils.equals(action, "Action_Used")) {
                    // The upload is asynchronous, so IMService is started straight away rather
                    // than after the server replies.
                    upFeeUsed();
                    startService(new Intent(getApplicationContext(), IMService.class));
                }

                UserModel userModel = UserModel.getInstance();

                if (userModel.isInfoReady()
                        && userModel.isPushOpen()
                        && userModel.getGender() == 1
                        && !userModel.isVip()
                        && UserModel.getInstance().getLollipop() == 0) {

                    //视频逻辑
                    if (TextUtils.equals(action, "Action_Vedio")) {
                        // Only "Action_Vedio" shows the call screen; any other action that passes
                        // the gate, including an unknown one, starts IMService.
                        showCall();
                    } else {
                        startService(new Intent(getApplicationContext(), IMService.class));
                    }
                }
            }
        }
    }

    private void sendNotiMessage() {
        String uid = UserModel.getInstance().getUid();
        // With an empty uid neither welcome message is inserted and the AnnounceMsg flag is not
        // written here.
        if (!TextUtils.isEmpty(uid)) {

            AbSharedUtil.putBoolean(this, "AnnounceMsg", false);
            String strSys = "亲爱的帅哥/美女（ID:" + uid;
            long registTime = AbSharedUtil.getLong(this, "REGIST_TIME");
            // Users who registered less than 3,600,000 ms (one hour) ago get a rank line; for uid
            // "57" the rank is 570 minus a random 0..99, that is 471..570.
            if ((System.currentTimeMillis() - registTime) < 60 * 60 * 1000) {
                int num = Integer.valueOf(uid) * 10 - new Random().nextInt(100);
                strSys += ")：恭喜你成为第" + num + "名前来收获爱情的用户。";

            } else {
                strSys += ")：欢迎您的到来！";
            }
            strSys += "在这里我们将为您精准匹配有缘异性，让你轻 松相识，相知并相爱。 \n小秘书提醒您： \n1. 【立即上传头像】异性回信率将增高300% \n2. 【立即完善资料】您将获得更多的系统推荐机会 \n3. 【立即验证手机】永不担心账号丢失！\n 让自己靠近幸福的脚步再快一些吧！！ ！ \n\n客服电话：13000000000\n客服工作时间：周一至周五9: 00-18: 00";

            // Each message is built as an information notification carrying the sender's UserInfo
            // and extra data, then inserted into the private conversation whose target is that
            // sender's id.
            InformationNotificationMessage msg = InformationNotificationMessage.obtain(strSys);
            UserInfo sysUser = new UserInfo("1000000", "系统消息", Uri.parse(UpPicManager.getPicUrl("p63016293s")));
            msg.setExtra(messageModel.getExtraString(sysUser));
            msg.setUserInfo(sysUser);
            messageModel.insertMessage(io.rong.imlib.model.Message.obtain(sysUser.getUserId(), Conversation.ConversationType.PRIVATE, msg));

            strSys = "亲爱的用户您好，请大家自觉文明聊天，共同营造良好的交友环境！（重要提示：如发现上传不了照片或内容、使用带有色情的昵称和头像、冒充性别、发布广告信息等直接封杀永不解封！）（特别提醒：请不要轻易加对方微信QQ等账号，以免被对方诈骗！一定不要转账给陌生人！！！一上来就让你加社交联系方式的，那一定是打广告的骗子，请不要相信！直接举报或拉黑，平台会尽快处理。）\n"
                    + "您在使用的过程中有任何疑问，可直接发送消息给小秘书获得帮助，或通过以下方式与我们取得联系：\n"
                    + "客服专线：13000000000（9:00-17:30）\n"
                    + "客服QQ：10000";

            // The second message comes from a separate customer-service user, built and inserted
            // in the same steps as the first.
            msg = InformationNotificationMessage.obtain(strSys);
            sysUser = new UserInfo("1000001", "在线客服 - 咨询投诉", Uri.parse(UpPicManager.getPicUrl("p63016313w")));
            msg.setExtra(messageModel.getExtraString(sysUser));
            msg.setUserInfo(sysUser);
            messageModel.insertMessage(io.rong.imlib.model.Message.obtain(sysUser.getUserId(), Conversation.ConversationType.PRIVATE, msg));
        }
    }

    private void upFeeUsed() {
        UserModel model = UserModel.getInstance();
        if (model.getUsed() > 0) {
            HashMap<String, String> params = new HashMap<>();
            // Only a positive count is reported; the count is captured in a final variable so
            // refreshUsed receives exactly the value that was sent, even if the stored count
            // changes before the reply.
            final int used = model.getUsed();
            params.put("num", used + "");
            HttpUtils.post(RequestConfig.Url_Check_P, new ResultCallback<BaseResult>() {
                @Override
                public void onSuccess(BaseResult response) {
                    UserModel.getInstance().refreshUsed(used);
                }

                @Override
                public void onFailure(Exception e) {
                    // On failure the count is left as it was, so the next Action_Used sends it
                    // again.
                    super.onFailure(e);

                }
            }, params);
        }
    }

    /**
     * 获取下载显示规则
     **/
    private void getConfig() {
        String data = AbSharedUtil.getString(this, "NoticeConfig");
        // Once a config string is stored it is never downloaded again here; only an empty value
        // triggers the fetch.
        if (TextUtils.isEmpty(data)) {
            HttpUtils.downloadTemps(UpPicManager.getPicUrl("s20pew3"),
                    new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject jsonOBJ = new JSONObject(response);
                                // A response with an "error" key, or one that fails to parse, is
                                // not stored, so the next Action_Config retries the download.
                                if (jsonOBJ.has("error")) {
                                    MobclickAgent.onEvent(getApplicationContext(), "confignull");
                                } else {
                                    AbSharedUtil.putString(
                                            getApplicationContext(),
                                            "NoticeConfig", response);
                                }
                            } catch (Exception e) {
                                MobclickAgent.onEvent(getApplicationContext(), "configfailed");
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            super.onFailure(e);
                            MobclickAgent.onEvent(getApplicationContext(), "configfailed");
                        }
                    });
        }
    }

    /**
     * 开始弹出
     **/
    private void showCall() {
        // Index 0 is used as the caller name and index 1 as the media location; nothing happens
        // when there is no cached call.
        String[] data = UserModel.getInstance().getCache(this).getCall();

        if (data != null) {
            String url = data[1];
            // A value that does not start with "http" is treated as a name and resolved to a full
            // URL through UpPicManager.getPicUrl.
            if (!url.startsWith("http")) {
                url = UpPicManager.getPicUrl(url);
            }
            HttpUtils.downloadFiles(url, getCacheDir().getAbsolutePath(), new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            // The service has no activity of its own, so FLAG_ACTIVITY_NEW_TASK is
                            // needed to start an activity from here; the string from the download
                            // callback is passed as Action_VUrl.
                            Intent i = new Intent(getApplicationContext(),
                                    CallActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("Action_VUrl", response);
                            i.putExtra("Action_VName",
                                    data[0]);
                            startActivity(i);
                            // A stored -1 is changed to 0; any other value is replaced by today's
                            // day of the year (1 to 366), so a stored 5 on day 120 becomes 120.
                            if (AbSharedUtil.getInt(getApplicationContext(), "NotiCall") == -1) {
                                AbSharedUtil.putInt(getApplicationContext(), "NotiCall", 0);
                            } else {
                                AbSharedUtil.putInt(getApplicationContext(), "NotiCall", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            super.onFailure(e);
                            MobclickAgent.onEvent(getApplicationContext(), "vediofailed");
                        }
                    }
                    , false);
        }
    }
}
