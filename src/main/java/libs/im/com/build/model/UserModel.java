/*
 * Holds the logged-in user as one shared instance, persists its credentials to shared preferences,
 * and restores them at startup through getLocalUserInfo. It derives VIP state, the default room
 * and the remaining lollipop count, which subtracts a local count of uses not yet confirmed, so
 * userLollipop and refreshUsed must stay paired. It also holds push and video time windows set
 * from a server result, and lazily loads a notice config cached as JSON.
 */
package libs.im.com.build.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Calendar;

import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.utils.AbSharedUtil;

import plugin.im.entity.entity.data.entity.CacheData;
import plugin.im.entity.entity.data.entity.UserEntity;
import plugin.im.entity.entity.data.struct.PushResult;

public class UserModel {
    private final String UserID = "Self_UserID";
    private final String SvToken = "Self_Token";
    private final String UserPhone = "Self_UserPhone";
    private final String RcToken = "Self_RcToken";
    private final String UserGender = "Self_RcGender";
    private final String UserPid = "Self_UserPid";

    private UserEntity mInfo;
    private boolean mInfoReady = false;
    private String mPid = "";

    private int mCacheUsed = 0;
    private CacheData mCacheData = null;

    /**
     * Cached copy of the user's gender; isVip reads this field, and getGender and setUserInfo
     * bring it in line with mInfo.
     */
    private int mGender = 0;

    //设置上下限支付
    private int pushStatus = 2;
    private int vedioStatus = 0;
    private int pushStart = 0;
    private int pushStop = 0;
    private int payPlatform = 0;
    private int paySupport =0;


    private static UserModel mInstance = null;
    //单例模式实现
    private UserModel() {
    }
    public static UserModel getInstance(){
        synchronized (UserModel.class){
            if(mInstance==null){
                mInstance = new UserModel();
            }
        }
        return mInstance;
    }
    //获取用户信息
    public UserEntity getUserInfo(){
        return mInfo;
    }
    //设置用户信息
    public void setUserInfo(Context context,UserEntity info) {
        if(info!=null){
            mInfo = info;
            if(!TextUtils.isEmpty(info.getId())){
                AbSharedUtil.putString(context,UserID,info.getId());
            }
            if(!TextUtils.isEmpty(info.getToken())){
                // The server token is handed to HttpUtils as well as saved.
                HttpUtils.getmInstance().setToken(info.getToken());
                AbSharedUtil.putString(context,SvToken,info.getToken());
            }
            if(!TextUtils.isEmpty(info.getPhone())){
                AbSharedUtil.putString(context,UserPhone,info.getPhone());
            }
            if(!TextUtils.isEmpty(info.getRc())){
                AbSharedUtil.putString(context,RcToken,info.getRc());
            }else{
                info.setRc(AbSharedUtil.getString(context,RcToken));
            }
            mGender = mInfo.getGender();
            AbSharedUtil.putInt(context,UserGender,mGender);
        }
    }

    //获取本地用户信息 启动时获取
    public boolean getLocalUserInfo(Context context){
        boolean isHasLogin = true;
        // Once the info is marked ready and present, preferences are not read again and the result
        // is true.
        if(!mInfoReady || mInfo==null){
            //初始化用户
            String id = AbSharedUtil.getString(context,UserID);
            String token = AbSharedUtil.getString(context,SvToken);
            String rcToken = AbSharedUtil.getString(context,RcToken);
            String pidStr = AbSharedUtil.getString(context,UserPid);
            int gender = AbSharedUtil.getInt(context,UserGender);
            // Any missing id, server token or RC token, or a saved gender of -1, counts as not
            // logged in and leaves mInfo as it was.
            if(TextUtils.isEmpty(id)||TextUtils.isEmpty(token)||TextUtils.isEmpty(rcToken)||gender==-1){
                isHasLogin = false;
            }else{
                //更新数据
                HttpUtils.getmInstance().setToken(token);
                mInfo = new UserEntity();
                mInfo.setId(id);
                mInfo.setToken(token);
                mInfo.setRc(rcToken);
                mInfo.setGender(gender);
                if(!TextUtils.isEmpty(pidStr)){
                    mInfo.setPid(pidStr);
                }else{
                    // Without a saved pid the restored user gets "50".
                    mInfo.setPid("50");
                }
                // Restoring does not mark the info ready; the caller must call setInfoReady(true).
                mInfoReady = false;
            }
        }
        return isHasLogin;
    }


    //用户本地数据
    public String getUid() {
        return (mInfo!=null)?mInfo.getId():"";
    }
    public String getRcToken(){
        return (mInfo!=null)?mInfo.getRc():"";
    }
    public int getGender() {
        if(mInfo!=null && mInfo.getGender()!=mGender){
            mGender = mInfo.getGender();
        }
        return mGender;
    }

    //默认pid
    public String getDefaultRoom() {
        String room = "50";
        // mInfo is non-null whenever this condition holds, because isVip and getLollipop are both
        // false or 0 without it. Users who are neither VIP nor holding lollipops get "50"; others
        // get their pid, or "1000011" when it is empty.
        if(isVip() || getLollipop()>0 || mInfo!=null && mInfo.getLollipop()>0) {
            if (TextUtils.isEmpty(mInfo.getPid())) {
                room = "1000011";
            } else {
                room = mInfo.getPid();
            }
        }
        return room;
    }
    //设置初始化完成
    public void setInfoReady(boolean isReady) {
        this.mInfoReady = isReady;
    }
    public boolean isInfoReady() {
        return mInfoReady;
    }
    //退出登录
    public void logOut(Context context) {
        mPid = "";
        // Requires a logged-in user, since mInfo is dereferenced before being cleared.
        String account = mInfo.getId();
        mInfo = null;
        mInfoReady = false;
        // Clears every preference, then keeps only the account id under "LoginAccount".
        AbSharedUtil.clear(context);
        if(!TextUtils.isEmpty(account)) {
            AbSharedUtil.putString(context, "LoginAccount", account);
        }
    }

    //设置上下限信息
    public void setPushStatus(PushResult pushResult) {
        pushStatus = pushResult.getStatus();
        pushStart = pushResult.getStartTime();
        pushStop = pushResult.getStopTime();
        payPlatform = pushResult.getPlatform();
        paySupport = pushResult.getPaySupport();
        vedioStatus = pushResult.getVedio();
    }
    public int getPaySupport(){
        return paySupport;
    }
    public int getPayPlatform(){
        return payPlatform;
    }
    public boolean isPushOpen() {
        boolean isPush = false;
        // Status 0 always allows push; status 1 allows it only outside the start to stop hours,
        // e.g. start 9 and stop 18 allow hour 20 and hour 8 but block 9 through 18; any other
        // status blocks it.
        switch (pushStatus){
            case 0:
                isPush = true;
                break;
            case 1:
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                if(hour>pushStop || hour<pushStart){
                    isPush = true;
                }
                break;
        }
        return isPush;
    }
    //视频开关状态
    public boolean isVedioOpen() {
        boolean isVedio = false;
        switch (vedioStatus){
            case 0:
                isVedio = true;
                break;
            case 1:
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                // Uses the same hour window as push, e.g. start 9 and stop 18 allow hour 20 but
                // block hour 12.
                if(hour>pushStop || hour<pushStart){
                    isVedio = true;
                }
                break;
        }
        return isVedio;
    }

    //是否是VIP
    public boolean isVip(){
        boolean isVip = true;
        if(mInfo==null){
            isVip = false;
        }else if(mGender == 1){
            long curTime = System.currentTimeMillis()/1000;
            if(mInfo.getVip_level() != 999 && (mInfo.getExpire()<=0 || mInfo.getExpire()<=curTime)){
                isVip = false;
            }
        }else if(mInfo.getAuth_status() != 1){
            isVip = false;
        }
        return isVip;
    }
    //获取剩余可用数量
    public int getLollipop() {
        int lollipop = 0;
        if(mInfo!=null && mInfo.getLollipop()!=0){
            // Subtracts uses not yet confirmed, e.g. 5 on the account with 2 used locally gives 3;
            // an account with 0 gives 0 without subtracting.
            lollipop = mInfo.getLollipop() - mCacheUsed;
        }
        return lollipop;
    }
    //获取已使用
    public int getUsed() {
        return mCacheUsed;
    }

    //判断内购支付情况
    public boolean userLollipop(boolean isReverse){
        boolean isNeedLogot = true;
        //非999等级用户需判断余额
        if(mInfo.getVip_level() != 999){
            if(mInfo.getLollipop() > mCacheUsed){
                if(isReverse){
                    //使用并记录
                    mCacheUsed++;
                }
            }else{
                isNeedLogot = false;
            }
        }
        return isNeedLogot;
    }
    //内购刷新
    public void refreshUsed(int used) {
        // Moves confirmed uses from the local count into mInfo.useLollipop, e.g. 5 local and 3
        // confirmed applies 3 and leaves 2; when the confirmed count reaches or exceeds the local
        // count, e.g. 7 against 5, only the 5 local uses are applied and the count resets to 0.
        if(mCacheUsed>used){
            mInfo.useLollipop(used);
            mCacheUsed = mCacheUsed-used;
        }else{
            mInfo.useLollipop(mCacheUsed);
            mCacheUsed = 0;
        }
    }

    //获取本地配置文件
    public CacheData getCache(Context context) {
        synchronized (UserModel.class){
            // Loads once under the class lock; missing or malformed JSON leaves the cache null, so
            // the next call tries again.
            if(mCacheData==null){
                Gson gson = new Gson();
                String cacheJson = AbSharedUtil.getString(context,"NoticeConfig");
                if(!TextUtils.isEmpty(cacheJson)){
                    try {
                        mCacheData = gson.fromJson(cacheJson,CacheData.class);
                    }catch (Exception e){
                    }
                }
            }
        }
        return mCacheData;
    }

    //保存本地配置文件
    public void refreshCache(Context context) {
        Gson gson = new Gson();
        // Writes whatever mCacheData holds, so changes made to the object from getCache are saved
        // here.
        AbSharedUtil.putString(context,"NoticeConfig",gson.toJson(mCacheData));
    }
}
