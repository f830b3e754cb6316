/*
 * Passes payment results to Handlers registered through one shared instance. addListener skips a
 * Handler already in the list, and each notify call posts to every registered Handler in order,
 * with the success flag and pay type as the message object, or an empty failure message.
 */
package libs.im.com.build.model;

import android.os.Handler;

import java.util.ArrayList;

import plugin.im.entity.entity.data.FragEvents;

public class PayModel {
    private static PayModel mInstance;
    private ArrayList<Handler> mListenerList = new ArrayList<>();
    //单例模式实现
    private PayModel(){

    }
    public static PayModel getmInstance() {
        synchronized (PayModel.class){
            if(mInstance==null){
                mInstance = new PayModel();
            }
        }
        return mInstance;
    }
    //注册监听
    public void addListener(Handler observor) {
        if(!mListenerList.contains(observor)){
            mListenerList.add(observor);
        }
    }
    //注册销毁
    public void removeListener(Handler observor) {
        mListenerList.remove(observor);
    }

    //通知监听
    public void notiPayOk(String payType){
        for(Handler listener:mListenerList){
            listener.obtainMessage(FragEvents.Action_CHECK_OK.getFlag(),payType).sendToTarget();
        }
    }
    public void notiPayFailed(){
        for(Handler listener:mListenerList){
            listener.sendEmptyMessage(FragEvents.Action_CHECK_FAIL.getFlag());
        }
    }

}
