/*
 * Keeps the IM link running as a started service. Each start readies the login manager and its
 * database, then reads the stored IM token; with no token the service stops itself and asks not to
 * be restarted. With a token it installs the receive and connection-status listeners, then calls
 * connect, and returns START_STICKY so the system restarts it after it is killed. Received
 * messages are not handled here: each one goes to NotiService as a parcelable YxMessage extra.
 */
package com.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.im.basemng.LoginManager;
import com.im.entity.YxMessage;
import com.velrorix.imservice.event.LoginEvent;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import libs.im.com.build.model.UserModel;

/**
 * The story app's IM connection: connects with the logged-in user's IM token and hands each
 * received message to NotiService. A login elsewhere that takes the connection posts
 * LoginEvent.Login_Other_Kick.
 */
public class IMService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LoginManager.getInstance().initLoginManager(this);
        String token = UserModel.getInstance().getRcToken();
        if (TextUtils.isEmpty(token)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Both listeners are set before connect so they are in place before the connection
        // produces any event.
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                startService(new Intent(IMService.this, NotiService.class).putExtra("FLAG_NOTI_MESSAGE", YxMessage.obtain(message)));
                return true;
            }
        });
        RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus status) {
                if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) EventBus.getDefault().post(LoginEvent.Login_Other_Kick);
            }
        });
        // The null callback means the connect result is not observed here; the status listener is
        // the only feedback.
        RongIMClient.connect(token, null);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered, so clients can only start the service.
        return null;
    }
}
