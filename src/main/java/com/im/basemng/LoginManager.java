package com.im.basemng;

import android.content.Context;
import android.text.TextUtils;

import com.velrorix.DB.DBInterface;
import com.velrorix.DB.sp.ConfigurationSp;
import com.velrorix.imservice.event.LoginEvent;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import libs.im.com.build.model.UserModel;
import plugin.im.entity.entity.data.entity.UserEntity;

/**
 * The story screens' login: the program's one account (UserModel), which they share with the
 * dating screens, and the IM connection's state.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private Context mContext;

    public static LoginManager getInstance() {
        return instance;
    }

    public void initLoginManager(Context context) {
        mContext = context.getApplicationContext();
        DBInterface.instance().init(context);
    }

    /** The logged-in user's id, restoring the saved session when needed; "" with none. */
    public String getLoginUid(Context context) {
        UserModel model = UserModel.getInstance();
        Context c = context != null ? context : mContext;
        if (model.getUserInfo() == null && c != null) model.getLocalUserInfo(c);
        return model.getUid();
    }

    public String getToken() {
        UserEntity info = UserModel.getInstance().getUserInfo();
        return info == null || info.getToken() == null ? "" : info.getToken();
    }

    public boolean isLogined(Context context) {
        return !TextUtils.isEmpty(getLoginUid(context));
    }

    public void login(Context context, UserEntity info) {
        UserModel.getInstance().setUserInfo(context, info);
        EventBus.getDefault().post(LoginEvent.Login_Success);
    }

    /** True while the IM connection is up. */
    public boolean checkIMStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }

    public void setLogout() {
        RongIMClient.getInstance().logout();
        if (UserModel.getInstance().getUserInfo() != null) UserModel.getInstance().logOut(mContext);
    }

    /** The logged-in user's switches. */
    public ConfigurationSp getUserSp(Context context) {
        return ConfigurationSp.instance(context, getLoginUid(context));
    }
}
