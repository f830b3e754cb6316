/*
 * Application subclass that sets up process-wide behaviour at startup and tracks the activities
 * that are open. In builds that are not debuggable it installs a crash handler that writes the
 * stack trace to a file and then kills the process. In the main process or the push process it
 * builds a location client, whose listener stores the city and province and then stops updates.
 * Lifecycle callbacks keep a list of created activities so exit() can finish them, register a
 * home-key receiver while a MomoAct exists, and notify MessageModel on every start and stop.
 */
package quasator.android.sers.sers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import libs.im.com.build.model.MessageModel;
import libs.im.com.build.utils.AbSharedUtil;

import quasator.android.acts.Acts.MomoAct;

public class MyApplication extends Application {

    /**
     * Stays null in any process other than the main one or the push one, so callers such as
     * startLocation must check it before use.
     */
    public AMapLocationClient locationClient = null;
    /**
     * Null means no receiver is registered; holding it here keeps registration to at most one
     * receiver at a time.
     */
    private HomeWatcherReceiver mHomeKeyReceiver = null;

    // 当前本应用打开的activity集合
    private List<Activity> mList = new LinkedList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();

        //非DeBug模式，自己写一个Exception处理类
        if (!isApkInDebug()) {
            // Only non-debuggable builds replace the handler; debuggable builds keep the
            // platform's default crash behaviour.
            Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHander());
        }

        // May be null when no running process matches this pid; the equals call on the next line
        // is made on the package name, so a null simply fails the match.
        String processName = getCurProcessName();//获取当前进程名
        if (getApplicationInfo().packageName.equals(processName)) {//当为主进程时，初始化定位
            initLocation();
        }

        //融云推送进程同样初始化定位
        if ("io.rong.push".equals(processName)) {
            // Each process creates its own Application object, so the push process builds a
            // separate client with the same options.
            initLocation();
        }

        MobclickAgent.setDebugMode(true);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                //监听home key事件
                if (activity instanceof MomoAct) {
                    // Repeat calls are ignored while a receiver exists, so several MomoAct
                    // instances share one receiver.
                    registerHomeKeyReceiver();
                }

                // The contains check keeps each activity in the list at most once.
                if (!mList.contains(activity))
                    mList.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // MessageModel.setHomeStatus runs on every start and on every stop, so its state
                // is refreshed on each visibility change of any activity.
                MessageModel.getInstance().setHomeStatus();
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                MessageModel.getInstance().setHomeStatus();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

                if (activity instanceof MomoAct) {
                    // Unregisters the single shared receiver when any MomoAct is destroyed.
                    unregisterHomeKeyReceiver();
                }

                if (mList.contains(activity))
                    mList.remove(activity);

                // Logging out of IM is tied to the last tracked activity being destroyed, not to
                // the app going to the background; one recreated for a configuration change stays.
                if (mList.isEmpty() && !activity.isChangingConfigurations()) {
                    MessageModel.getInstance().logoutIM();
                }
            }
        });
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(this.getApplicationContext());
        //设置定位参数
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * Does nothing in a process where initLocation never ran; once started, updates every 2000 ms
     * continue only until the listener gets its first non-null result and stops the client.
     */
    public void startLocation() {
        // 启动定位
        if (locationClient != null)
            locationClient.startLocation();
    }

    /**
     * 关闭已打开的所有activity
     */
    public void exit() {
        try {
            try {
                // The list is not cleared here; entries leave it later, as each finished activity
                // reaches onActivityDestroyed.
                for (Activity activity : mList) {
                    if (activity != null)
                        activity.finish();
                }
                // Tells the analytics agent that the process is ending so it can save its session
                // data.
                MobclickAgent.onKillProcess(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
        }
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // Continuous mode (not single-shot) with a 2000 ms interval and a 30000 ms network
        // timeout; address lookup is turned on so getCity and getProvince are filled in.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setInterval(2000);//设置定位间隔
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
        // This setter is static, so the protocol applies to every client in the process, not just
        // to this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议
        mOption.setSensorEnable(false);//设置是否使用传感器
        return mOption;
    }

    private void registerHomeKeyReceiver() {
        //创建对象
        if (mHomeKeyReceiver == null) {
            // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs are dismissed, for
            // example when the home key is pressed, which is how the receiver notices that key.
            mHomeKeyReceiver = new HomeWatcherReceiver();
            //注册广播
            registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    public void unregisterHomeKeyReceiver() {
        // Calling this when nothing is registered skips unregisterReceiver and only resets the
        // field to null.
        if (mHomeKeyReceiver != null)
            unregisterReceiver(mHomeKeyReceiver);
        mHomeKeyReceiver = null;
    }

    // 定位监听
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc) {
                // Both values must be non-empty before anything is stored; the client is stopped
                // below either way.
                if (!TextUtils.isEmpty(loc.getProvince())
                        && !TextUtils.isEmpty(loc.getCity())) {
                    Log.v("location", "city:" + loc.getCity());
                    // Suffixes are stripped before saving: a city of 杭州市 is stored as 杭州, and a
                    // province of 浙江省 is stored as 浙江; the province also loses 市, so 北京市 becomes
                    // 北京.
                    AbSharedUtil
                            .putString(MyApplication.this.getApplicationContext(),
                                    "city",
                                    loc.getCity().replace("市", ""));
                    AbSharedUtil.putString(MyApplication.this
                                    .getApplicationContext(), "province",
                            loc.getProvince().replace("省", "")
                                    .replace("市", ""));
                }
                // The first non-null result ends the continuous updates, whether or not it carried
                // a province and a city.
                MyApplication.this.locationClient.stopLocation();
            } else {
                Log.v("location", "定位失败，" + "loca is null");
            }
        }
    };

    //获取当前进程名
    public String getCurProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Looks for this process's own pid among the running processes and returns that entry's
        // name.
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public boolean isApkInDebug() {
        try {
            ApplicationInfo info = this.getApplicationInfo();
            // FLAG_DEBUGGABLE mirrors the manifest's debuggable attribute, which debug builds set.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    private class MyUncaughtExceptionHander implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            try {
                //获取系统版本号、手机厂商、当前时间
                int version = Build.VERSION.SDK_INT;
                String factory = Build.MANUFACTURER;
                long timeinMillis = System.currentTimeMillis();
                // Stays 0 if the package lookup throws NameNotFoundException.
                int versonCode = 0;
                try {
                    versonCode = getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
                } catch (PackageManager.NameNotFoundException e1) {
                }

                File dir = null;
                File sdcard = new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath());
                // When the storage root does not exist, the directory is not created and the file
                // opened below cannot be created, so only the FileNotFoundException trace is
                // printed.
                if (sdcard.exists()) {
                    dir = new File(sdcard, "cacheLog");
                    if (dir != null && !dir.exists()) {
                        dir.mkdir();
                    }
                }
                // The timestamp is fixed to GMT+08:00 whatever the device's zone; a crash at
                // 13:05:09.042 in that zone produces a file named
                // LogError_<yyyy-MM-dd>-13:05:09-042.log.
                SimpleDateFormat formatYear = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss-SSS");
                formatYear.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

                File file = new File(new File(sdcard, "cacheLog").getAbsolutePath(), "LogError_" + formatYear.format(timeinMillis) + ".log");
                PrintWriter printWriter = new PrintWriter(file);
                e.printStackTrace(printWriter);
                // A footer follows the stack trace with the app version code, SDK level,
                // manufacturer and the raw epoch milliseconds.
                printWriter.append("------YUXI:" + versonCode + "--------"
                        + "version:" + version + "-------"
                        + "factory:" + factory + "-------"
                        + "time:" + timeinMillis);
                printWriter.close();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            // Runs whether or not the log was written, so the app never carries on after an
            // uncaught exception.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);

        }
    }

    /**
     * Appends one line per call to cacheLog/logmsg, in the form "<date> <time> /tag=====>>[msg]",
     * for example "/net=====>>[ok]" after the timestamp; it writes nothing when the external
     * storage root is missing.
     */
    public void saveLogFile(String tag, String msg) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss ");
            File dir = null;
            File sdcard = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath());
            if (sdcard.exists()) {
                dir = new File(sdcard, "cacheLog");
                if (dir != null && !dir.exists()) {
                    dir.mkdir();
                }
            }
            FileOutputStream writer = null;
            if (dir != null) {
                try {
                    File file = new File(dir, "logmsg");
                    if (file == null || !file.exists()) {
                        file.getParentFile().mkdirs();
                        // Creates the file on first use; later calls add to it because the stream
                        // below opens in append mode.
                        file.createNewFile();
                    }
                    writer = new FileOutputStream(file, true);
                    Date date = new Date();
                    String data = dateFormat.format(date) + "/" + tag
                            + "=====>>[" + msg + "]\n";
                    writer.write(data.getBytes());
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing happens in finally, so the stream is released even when the write
                    // throws.
                    if (null != writer) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } finally {

        }
    }
}
