/*
 * Uploads files to Qiniu storage through one shared UploadManager and builds the keys and download
 * URLs for them. The upload token is kept in memory and in shared preferences with its deadline;
 * updateToken reuses the stored token while that deadline lies ahead and otherwise fetches a new
 * one asynchronously. uploadImage uses whatever token is held at the time of the call, so
 * updateToken must have completed first.
 */
package libs.im.com.build.model;

import android.content.Context;
import android.text.TextUtils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import libs.im.com.build.nwork.HttpUtils;
import libs.im.com.build.nwork.ResultCallback;
import libs.im.com.build.utils.AbSharedUtil;

import plugin.im.entity.entity.data.struct.QnResult;
import libs.im.com.build.nwork.RequestConfig;

public class UpPicManager {
    private UploadManager mUploadManager;
    private String mToken;

    private final String DeadLine = "DeadLine";
    private final String MarkToken = "MarkToken";
    private final String MarkAvater = "u";
    private final String MarkPhoto = "p";

    // The system property download.base.url sets it.
    private static final String DownloadHost = System.getProperty("download.base.url", "http://downloads.example/");
    // The system property upload.host points the zone at another upload host (host:port/path).
    private static final String UploadHost = System.getProperty("upload.host");

    private static UpPicManager mInstance = null;
    private UpPicManager(){
        //配置
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(1024 * 1536)   // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时
                .responseTimeout(60)          // 服务器响应超时
                .zone(UploadHost == null ? FixedZone.zone2 : new FixedZone(new String[]{UploadHost}))        // 设置七牛机房区域
                .build();
        mUploadManager = new UploadManager(config);
    }
    //单例模式实现
    public static UpPicManager getInstance(){
        synchronized (UpPicManager.class){
            if(mInstance==null){
                mInstance = new UpPicManager();
            }
        }
        return mInstance;
    }

    //更新七牛token
    public void updateToken(final Context context) {
        int deadTime = AbSharedUtil.getInt(context, DeadLine);
        long curTime = System.currentTimeMillis();
        // The stored deadline is in seconds, so the current time is divided by 1000; a zero or
        // missing deadline forces a fetch.
        if((deadTime>0)&&(deadTime>(curTime/1000))){
            mToken = AbSharedUtil.getString(context, MarkToken);
        }else{
            // The request is asynchronous, so mToken keeps its old value until the response
            // arrives.
            HttpUtils.get(RequestConfig.Url_PicToken_Get, new ResultCallback<QnResult>() {
                @Override
                public void onSuccess(QnResult response) {
                    if(response.isRequestOk()){
                        mToken = response.getToken();
                        // Only a non-empty token is saved with its deadline; a failed response
                        // leaves the old pair in preferences, and an expired pair keeps triggering
                        // a fetch.
                        if(!TextUtils.isEmpty(mToken)){
                            AbSharedUtil.putInt(context,DeadLine,response.getDeadline());
                            AbSharedUtil.putString(context,MarkToken,mToken);
                        }
                    }
                }
            });
        }
    }

    //图片上传回调
    public void uploadImage(String path, String key, UpCompletionHandler listener) {
        mUploadManager.put(path, key, mToken, listener,null);
    }

    public String getAvatarKey(String id) {
        StringBuilder stringBuilder = new StringBuilder();
        long curTime = System.currentTimeMillis();
        // Second resolution, e.g. id "42" at 5000 ms gives "42u5", so two avatar keys for one id
        // in the same second are equal.
        stringBuilder.append(id)
                .append(MarkAvater)
                .append(curTime/1000);
        return stringBuilder.toString();
    }
    public String getPhotoKey(String id){
        StringBuilder stringBuilder = new StringBuilder();
        long curTime = System.currentTimeMillis();
        // Millisecond resolution, e.g. id "42" at 5000 ms gives "42p5000".
        stringBuilder.append(id)
                .append(MarkPhoto)
                .append(curTime);
        return stringBuilder.toString();
    }
    public String getVoiceKey(String localPath) {
        // Takes the file name between the last '/' and the last '.', e.g. "/a/b/rec.amr" gives
        // "rec"; a path with no '.' gives an end index of -1 and substring throws.
        return localPath.substring(localPath.lastIndexOf("/")+1,localPath.lastIndexOf("."));
    }



    public static String getPicUrl(String key) {
        return DownloadHost + key;
    }

}
