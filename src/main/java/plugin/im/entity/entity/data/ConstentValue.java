/*
 * Gathers shared constants as interface fields, so any class can read them without an instance.
 * Three reserved user ids are kept as numeric strings, which matches the String ids that
 * InfoEntity and CacheData compare. Most of the other entries are string keys that name stored or
 * passed values, and one int flag is included.
 */
package plugin.im.entity.entity.data;

public interface ConstentValue{

	/**
	 * The reserved ids are compared as text, so a numeric id in another form, such as "01000000",
	 * would not match them.
	 */
	String UidSystem = "1000000"; //系统消息
	String UidService = "1000001"; //微客服

	String UidDefault = "1000011"; //微察热点

	/** 获取缓存数据的Key */
	String CacheData = "s20pew3";

	/** 新注册消息提醒key */
	String NewsUnread = "NewsUnread";

	/** 公告消息key */
	String AnnounceMsg = "AnnounceMsg";

	/** 发送视频规则key */
	String SendMark = "SendMark";
	
	String SendDefault = "SendDefault";
	
	String LoginDay = "LoginDay";
	
	String REGIST_TIME = "REGIST_TIME";

	String FIRST_TEMPTIME = "FIRST_TEMPTIME";

	String FIRSTLIST = "FIRSTLIST";

	String NEWLIST = "NEWLIST";

	String LOCALLIST = "LOCALLIST";

	/**
	 * PROVINCE and CITY map to lowercase values. Most keys here equal their own names.
	 */
	String PROVINCE = "province";

	String CITY = "city";

	/** 消息提醒key */
	String NoticeConfig = "NoticeConfig";
	
	String NoticePage = "NoticePage";


	String SetNotice = "SetNotice";

	String SetSound = "SetSound";

	String NotiList = "NotiList";
	
	String NotiCall = "NotiCall";

	String NotiTime = "NotiTime";  //当天消息最大次数

	String NotiWelcome = "NotiWelcome"; //是否发送过欢迎信息

	String InfoPwd = "InfoPwd"; //是否设置了独立密码

	String Action_Config = "Action_Config"; //配置信息

	String Action_Pay = "Action_Pay";
	String Action_Pay_Type = "Action_Pay_Type";
	String Action_Vedio = "Action_Vedio";
	String Action_VUrl = "Action_VUrl";
	String Action_VName = "Action_VName";
	String Action_Announce = "Action_Announce"; //公告
	String Action_Chat = "Action_Chat"; //聊天界面
	String Action_Used = "Action_Used"; //使用过的功能
	String LoginAccount = "LoginAccount"; //登录账号
	String RecentList = "RecentList"; //最近列表


	/**
	 * This value falls outside the 2000–2113 codes of FragEvents, so FragEvents.setValue(9000)
	 * returns the default Flag_Task.
	 */
	int Flag_Logout = 9000;

	String ActionLogout  = "ActionLogout";

	String PUSH_STATUS = "PUSH_STATUS";


	String PwdUold  = "123456";

	
}
