/*
 * Receives intents on the IntentService worker thread and turns them into system notifications and
 * app-state changes. Chat messages go to mHandler, which waits until a burst has paused for 500
 * ms, then stores each message through ConversationManager and notifies unless the conversation is
 * muted. Conversation titles come from the mConSet cache, or from a server lookup that then fills
 * the cache and the database. JSON push intents are dispatched by action and type to remove
 * conversations, post EventBus events, refresh lists or open MainActivity. Other extras clear all
 * notifications or cancel one by its numeric id.
 */
package com.im;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.im.apiutils.ClientManager;
import com.im.basemng.CommentsManager;
import com.im.basemng.ConversationManager;
import com.im.basemng.LoginManager;
import com.im.basemng.NoticeManager;
import com.im.entity.EnResultBase;
import com.im.entity.YxConversation;
import com.im.entity.YxMessage;
import com.im.entity.YxMessageExtra;
import com.im.plugins.NotiMsgHandler;
import com.squareup.okhttp.Request;
import com.velrorix.DB.DBInterface;
import com.velrorix.DB.entity.InfoConEntity;
import com.velrorix.DB.sp.ConfigurationSp;
import com.velrorix.R;
import com.velrorix.app.IMApplication;
import com.velrorix.imservice.event.DramaNoticeEvent;
import com.velrorix.imservice.event.FamilyNoticeEvent;
import com.velrorix.imservice.event.FriendEvent;
import com.velrorix.ui.activity.other.MainActivity;
import com.velrorix.utils.IMUIHelper;

import de.greenrobot.event.EventBus;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotiService extends IntentService{

	//通知栏管理
	private NotificationManager mNotiManager;
	/**
	 * Message code used with new messages sent to mHandler; kept apart from code 1, which
	 * handleMessage uses for the delayed flush.
	 */
	private final int Msg_Add = 3000;

	private HashMap<String, YxMessage> mMsgCache = new HashMap<String, YxMessage>();
	private ConversationManager mConHelper;
	private NoticeManager mManager;

	//通知的会话信息结构
	private HashMap<String,InfoConEntity> mConSet;
	/**
	 * Time in ms of the last notification allowed to vibrate or ring; starting at 0 makes the
	 * first notification always qualify for the 120000 ms window in showInNotificationBar.
	 */
	private long mLastNotiTime = 0;

	public NotiService() {
		super("noti");
	}
	
	/**
	 * Runs once per intent, one at a time, on the worker thread. Services and the mConSet cache
	 * are created on the first intent and kept while the service instance lives; login state is
	 * initialized on every call before any branch uses it. Only the first matching extra is
	 * handled, checked in the order clear, message, cancel, push.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (mConSet == null) {
			mConSet = DBInterface.instance().getInfo(null);
		}
		if (mNotiManager == null) {
			mNotiManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		}
        if (mManager == null) {
            mManager = NoticeManager.getInstance();
        }
        if (mConHelper == null) {
            mConHelper = ConversationManager.getInstance();
        }
		LoginManager.getInstance().initLoginManager(this);
            if (intent != null) {
                if (intent.hasExtra("FLAG_NOTI_CLEAR")) {
                    mNotiManager.cancelAll();
                }
                else if (intent.hasExtra("FLAG_NOTI_MESSAGE")) {
                    YxMessage msg = intent.getParcelableExtra("FLAG_NOTI_MESSAGE");
                    if (msg != null) {
                        // Nothing is shown here; mHandler receives the message with Msg_Add, which
                        // schedules the flush in handleMessage.
                        mHandler.putNewMessage(msg,Msg_Add);
                    }
                } else if (intent.hasExtra("FLAG_NOTI_CANCEL")) {
                    String id = intent.getStringExtra("FLAG_NOTI_CANCEL");
                    if (!TextUtils.isEmpty(id)) {
                        // The extra must be a decimal integer string; it matches the ids
                        // showInNotificationBar derives from numeric target ids.
                        mNotiManager.cancel(Integer.valueOf(id));
                    }
                }
                else if (intent.hasExtra("FLAG_NOTI_PUSH")) {
                    // A missing key read with getString, such as type or id, throws JSONException,
                    // which ends handling of this intent after the steps already done.
                    try {
                        JSONObject js = new JSONObject(intent.getStringExtra("FLAG_NOTI_PUSH"));
                        if (js.has("action")) {
                        	
                            switch (js.getString("action")) {
							case "dismiss":
							case "del":
								   // Type picks what to drop: friend removes the private
								   // conversation, drama and family the group one, each posting a
								   // delete event and deleting the stored InfoConEntity; master
								   // only cancels the master link and posts TYPE_MASTER_DEL. Other
								   // types and an empty id do nothing.
								   String pushId = js.getString("id");
			                       if (!TextUtils.isEmpty(pushId)) {
			                           DBInterface db = DBInterface.instance();
			                           switch (js.getString("type")) {
			                               case "friend":
			                                   mConHelper.removeConversation(YxConversation.obtain(
			                                                   Conversation.ConversationType.PRIVATE, pushId, ""));
			                                   EventBus.getDefault().post(new FriendEvent(FriendEvent.Event.TYPE_DELETE, pushId));
			                                   db.deleteInfoConEntity(pushId);
			                                   break;
			                               case "drama":
			                                   ConversationManager.getInstance().removeConversation(
			                                           YxConversation.obtain(Conversation.ConversationType.GROUP, pushId, ""));
			                                   EventBus.getDefault().post(new DramaNoticeEvent(DramaNoticeEvent.Event.TYPE_DELETE, pushId));
			                                   db.deleteInfoConEntity(pushId);
			                                   break;
			                               case "family":
			                                   mConHelper.removeConversation(
			                                           YxConversation.obtain(Conversation.ConversationType.GROUP, pushId, ""));
			                                   EventBus.getDefault().post(new FamilyNoticeEvent(FamilyNoticeEvent.Event.TYPE_DELETE, pushId));
			                                   db.deleteInfoConEntity(pushId);
			                                   break;	
			                               case "master":
			                                   mConHelper.cancelMaster(js.getString("id"));
			                                   EventBus.getDefault().post(new FriendEvent(FriendEvent.Event.TYPE_MASTER_DEL, pushId));
			                                   break;
			                           }
			                       }
								break;
							case "join":
								
								if (js.getString("type").equals("drama")) {
									EventBus.getDefault().post(new DramaNoticeEvent(DramaNoticeEvent.Event.TYPE_JOIN,
											js.getString("dramaId")));
								}
								break;
								
								
								
							case "add":
								 // A notif of "1" opens MainActivity with type 3; any other or
								 // missing value refreshes the web notice list instead.
								 if (js.has("notif")&&js.getString("notif").equals("1")) {
			                            ShowMainInfo(3);
			                        } else {
			                            mManager.getWebList();
			                        }
								break;
							case "comment":
								 if (js.has("notif")&&js.getString("notif").equals("1")) {
		                            ShowMainInfo(1);
		                        } else {
		                            CommentsManager.getInstance().getSquareNoticeList();
		                        }
								break;
							case "agree":
								if (js.getString("type").equals("master")) {
									mConHelper.setNewMasterStatus(js.getString("id"), true);
								}
								break;	
							case "kick":
								// A kick without notif does nothing; notif "0" removes the family
								// or drama group conversation silently, while any other value
								// hands the whole payload to showNotiMsg.
								if (js.has("notif")) {
		                            if (js.getString("notif").equals("0")) {
		                                if (js.getString("type").equals( "family")) {
		                                    mConHelper.removeConversation(YxConversation.obtain(
		                                            Conversation.ConversationType.GROUP, js.getString("id"), ""));
		                                    EventBus.getDefault().post(
		                                            new FamilyNoticeEvent(FamilyNoticeEvent.Event.TYPE_DELETE, js.getString("id")));
		                                } else if (js.getString("type").equals("drama")) {
		                                    mConHelper.removeConversation(YxConversation.obtain(
		                                            Conversation.ConversationType.GROUP, js.getString("id"), ""));
		                                    EventBus.getDefault().post(
		                                            new DramaNoticeEvent(DramaNoticeEvent.Event.TYPE_DELETE, js.getString("id")));
		                                }
		                            } else {
		                                showNotiMsg(js);
		                            }
		                        }
								break;
							case "quit":
							case "reject":	
							case "reject_inview":
							case "reject_invite":
								// These actions are shown only when notif is "1"; otherwise they
								// are dropped.
								if (js.has("notif")&&js.getString("notif").equals("1")) {
									 showNotiMsg(js);
				                    }
								break;
							case "apply":
							case "apply_role":
							case "invite":
								mManager.getWebList();
								break;
							case "exitApp":
								 // exitApp shows the payload, then falls through to default, which
								 // only breaks.
								 showNotiMsg(js);
							default:
								break;
							}
						}

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
	}
	/**
	 * New messages arrive through putNewMessage; the batched processing happens in handleMessage.
	 */
	private NotiMsgHandler mHandler = new NotiMsgHandler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Msg_Add:
				// merge bursts of incoming messages into one delayed pass
				this.removeMessages(1);
				this.sendEmptyMessageDelayed(1, 500);
				break;
			case 1:
				// getFinalList supplies the messages for this pass; a null result skips it.
				List<YxMessage> finalList = this.getFinalList();
				if (finalList != null) {
					for (YxMessage it : finalList) {
						mConHelper.addRongMessage(it);
                        // Every message is stored, but a notification needs the target
                        // conversation to be unmuted and the extra type to differ from entry 6 of
                        // YxMessageExtra.TypeMsgContent.
                        if (!mConHelper.isConverstaionMute(NotiService.this.getApplicationContext(),it.getTargetId())&&
                                !it.getExtraType().equals(YxMessageExtra.TypeMsgContent[6])) {
                            notiNewMessage(it);
                        }
					}
				}
				break;
			default:
				break;
			}
		}
	};


	/**
	 * A cached InfoConEntity for the target id is used at once, with the default avatar as large
	 * icon. Otherwise the server is asked for that private or group target; on success the first
	 * returned entity is cached, shown, saved to the database and the conversation list refreshed.
	 * A failed or empty lookup shows nothing and leaves the cache unchanged, so the next message
	 * for that target asks again.
	 */
	private void notiNewMessage(YxMessage FinalMsg){
		if (mConSet.containsKey(FinalMsg.getTargetId())) {
			final InfoConEntity info = mConSet.get(FinalMsg.getTargetId());
			final int defResId = IMUIHelper.getDefaultAvatarResId(0);
			showInNotificationBar(info, FinalMsg, BitmapFactory.decodeResource(getResources(), defResId),
					getConversationIntent(info, FinalMsg));
		} 
		else {
			String str = "";
			// Any conversation type other than PRIVATE is queried as group.
			if (FinalMsg.getConversationType() == Conversation.ConversationType.PRIVATE) {
				str = "private";
			}
			else {
				str = "group";
			}
			final YxMessage FinalMsgMain = FinalMsg;
			ClientManager.getInstance().get(
					String.format("http://api.example/api/v3/dialogue/info?type=%s&targets=%s",
					str,
					FinalMsgMain.getTargetId()),
					new ClientManager.ClientResponse<ConListInfo>() {

						@Override
						public Type getType() {
							return ConListInfo.class;
						}

						@Override
						public void onSucess(ConListInfo result) {
							if (result!=null && result.isResultOk()&&result.targets!=null&&!result.targets.isEmpty()) {
								InfoConEntity info=result.targets.get(0);
								mConSet.put(info.id, info);
								final int defResId = IMUIHelper.getDefaultAvatarResId(0);
								showInNotificationBar(info, FinalMsgMain,
										BitmapFactory.decodeResource(getResources(),defResId), 
										getConversationIntent(info,FinalMsgMain));
								DBInterface.instance().batchInsertOrUpdateInfoConEntity(info);
								mConHelper.refreshList();
							}
						}

						@Override
						public void onFailed(Request request, IOException e) {

						}

						@Override
						public void onError(int error_code, String body) {

						}
					});
		}
	}

	/**
	 * FLAG_NOTI_TYPE is 0 for drama or official relations and 2 for any other non-empty relation;
	 * with an empty relation the extra is left out.
	 */
	private Intent getConversationIntent(InfoConEntity info, YxMessage msg) {
		Intent intent=new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (!TextUtils.isEmpty(info.relation)) {
            switch (info.relation) {
                case "drama":
				case "official":
					intent.putExtra("FLAG_NOTI_TYPE",0);
					break;
				default:
					intent.putExtra("FLAG_NOTI_TYPE",2);
					break;
            }
		}
		return intent;
	}
	
	/**
	 * Returns without notifying when the Global NOTIFICATION setting is true, when the message or
	 * its content is null, or when the content is neither text with user info nor an image.
	 */
	private void showInNotificationBar(InfoConEntity info,YxMessage msg,Bitmap iconBitmap,
			Intent intent)
	{
		ConfigurationSp configurationSp = LoginManager.getInstance().getUserSp(this);

		//是否开启,新消息提醒
		if (configurationSp.getCfg("Global", ConfigurationSp.CfgDimension.NOTIFICATION)) {
			return;
		}

		String string = "";
		if (msg==null || msg.getContent()==null) {
			return;
		}
		MessageContent message = msg.getContent();
		
		//文本消息通知为： 昵称:消息内容
		UserInfo userInfo = message.getUserInfo();
		if(userInfo != null){
			string = userInfo.getName();
		}

		// A text message with user info shows as "name:content", an image message as "name:[图片]";
		// other messages produce no notification.
		if(message instanceof TextMessage && userInfo != null){
			string += ":"+((TextMessage) message).getContent();
		}else if(message instanceof ImageMessage){
			// Without user info the name part stays empty, so an image message reads just ":[图片]".
			string += ":[图片]";
		}else{
			return;
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		//通知名字
		builder.setContentTitle(info.name);
		//通知文字
		builder.setContentText(string);
		//通知小图标
		builder.setSmallIcon(R.drawable.icon_push_btn);
		//通知首次出现在通知栏，带上升动画效果的
		builder.setTicker(string);
		//通知产生的时间，会在通知信息里显示
		builder.setWhen(System.currentTimeMillis());
		
		builder.setAutoCancel(true);
		// Vibration and sound are allowed at most once per 120000 ms: after a notification at
		// t=1000000, one at t=1060000 is silent and one at t=1121001 may ring again. The window
		// resets even when both settings keep the notification silent.
		long c=System.currentTimeMillis();
		//是否开启铃声和震动
		if (c>(mLastNotiTime+120000)) {
			mLastNotiTime=c;
			//是否开启,消息通知静音
			if (!configurationSp.getCfg("Global", ConfigurationSp.CfgDimension.VIBRATION)) {
				// Android reads this as wait 100 ms, then vibrate 200 ms.
				long[] vibrate = {100, 200 };
				builder.setVibrate(vibrate);
			}

			if (!configurationSp.getCfg("Global", ConfigurationSp.CfgDimension.SOUND)) {
				builder.setDefaults(Notification.DEFAULT_SOUND);
			}
		}
		
		if (iconBitmap!=null) {
			builder.setLargeIcon(iconBitmap);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent;
		// A target id that parses as an integer becomes the notification id and request code, so
		// later messages from that target replace its notification; "4021" gives 4021, while every
		// non-numeric id falls back to 100 and such targets share one slot.
		int id=100;
		try {
			id=Integer.valueOf(msg.getTargetId());
		} catch (Exception e) {
		}
		// FLAG_UPDATE_CURRENT makes a reused request code carry the newest intent extras.
		pendingIntent=PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		Notification notification = builder.build();
        mNotiManager.notify(id, notification);
	}
	
	/**
	 * Starting an activity from the service needs FLAG_ACTIVITY_NEW_TASK; show_type reaches
	 * MainActivity as FLAG_NOTI_TYPE.
	 */
	private void ShowMainInfo(int show_type){
		Intent maintent=new Intent(this, MainActivity.class);
		maintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		maintent.putExtra("FLAG_NOTI_TYPE",show_type);
		this.startActivity(maintent);
	}
	
	/**
	 * Passes the raw JSON payload to MainActivity as FLAG_NOTI_SHOW, but only when the application
	 * object is not an IMApplication; otherwise the call does nothing.
	 */
	private void showNotiMsg(JSONObject msg) {
        Application application=this.getApplication();
        if (!(application instanceof IMApplication)) {
            Intent noti=new Intent(this, MainActivity.class);
            noti.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            noti.putExtra("FLAG_NOTI_SHOW",msg.toString());
            this.startActivity(noti);
        }
	}

	/**
	 * Response shape for the dialogue info lookup, read through getType; only the first entry of
	 * targets is used.
	 */
	class ConListInfo extends EnResultBase {
		ArrayList<InfoConEntity> targets;
	}
}
