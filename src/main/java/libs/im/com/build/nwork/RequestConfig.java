/*
 * Holds the app's HTTP API endpoints as interface constants, each one a path joined onto a single
 * base URL. The constants are computed once, when the interface is first initialized, so the
 * system property has to be set before any of them is read.
 */
package libs.im.com.build.nwork;

public interface RequestConfig {
    /**
     * Every endpoint below is built on this base, so changing it moves all of them. The system
     * property api.base.url sets it.
     */
    String Url_Main_V1 = System.getProperty("api.base.url", "https://api.service.example/api/v1/");
    /**
     * A trailing slash means the caller appends a further path segment; Url_Photos_G, Url_Like and
     * Url_Check_G follow the same pattern.
     */
    String Url_Info_G = Url_Main_V1 + "user/info/";
    String Url_Info_M = Url_Main_V1 + "user/info/modify";
    String Url_Photos_G = Url_Main_V1 + "topic/user/list/";
    String Url_Home_G = Url_Main_V1 + "home/index";
    String Url_Show_G = Url_Main_V1 + "user/show/status";
    String Url_Guide_G = Url_Main_V1 + "user/recommend";
    String Url_Login = Url_Main_V1 + "user/login";
    String Url_Regist = Url_Main_V1 + "user/register";
    String Url_Reset = Url_Main_V1 + "user/reset/pwd";
    String Url_Code = Url_Main_V1 + "user/send/msg";
    String Url_Like = Url_Main_V1 + "topic/praise/";
    String Url_Topic_List = Url_Main_V1 + "topic/recommend";
    String Url_Topic_New = Url_Main_V1 + "topic/new";
    String Url_PicToken_Get = Url_Main_V1 + "qiniu/token";
    String Url_Pay_P = Url_Main_V1 + "commodity/pay";
    String Url_Pay_N = Url_Main_V1 + "commodity/pay_v2";
    String Url_Real_B = Url_Main_V1 + "user/real/info";
    String Url_Gift_B = Url_Main_V1 + "user/red-packet";
    String Url_Bind = Url_Main_V1 + "user/bind/phone";
    /**
     * This is a format template, so it has to be filled with String.format, passing the channel
     * first and then the version.
     */
    String Url_Config = Url_Main_V1 + "other/push/config?channel=%s&version=%s";
    String Url_Check_P = Url_Main_V1 + "user/use/lollipop";
    String Url_Check_G = Url_Main_V1 + "pay/result/";
    String Url_Delete = Url_Main_V1 + "delete/2";
    String Url_Pwd_C = Url_Main_V1 + "user/info/modify/password";
}
