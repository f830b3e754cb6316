/*
 * One shared instance holds the session, the in-memory message list and a single network thread,
 * and the listeners are static. connect has to succeed before sends or the poller reach the
 * server. A send made while no session exists makes no request and fails with NOT_CONNECTED.
 */
package io.rong.imlib;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

/**
 * Replacement of the RongCloud IM client (working): connect(token) signs the user whose IM token
 * it is in at the API replacement (im/connect, under the setting api.base.url); sent messages go
 * to the target user's queue there (im/send); the connected user's queue is fetched every second
 * (im/fetch) and each message is handed to the receive listener on the main thread. A newer
 * connection of the same user elsewhere makes the server refuse the older one, which reports
 * KICKED_OFFLINE_BY_OTHER_CLIENT. Conversations and history of the connected user are kept in
 * memory; the local calls answer their callbacks at once, the network ones on the main thread.
 */
public class RongIMClient {

    public enum ErrorCode {
        NETWORK_ERROR, TOKEN_INCORRECT, NOT_CONNECTED
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTING, CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public abstract static class SendImageMessageWithUploadListenerCallback {
        public abstract void onAttached(Message message, UploadImageStatusListener listener);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    /** Handed to the sender of a picture, who uploads it and then reports its remote address or an error. */
    public static class UploadImageStatusListener {
        private final Message message;
        private final SendImageMessageWithUploadListenerCallback callback;

        UploadImageStatusListener(Message message, SendImageMessageWithUploadListenerCallback callback) {
            this.message = message;
            this.callback = callback;
        }

        public void update(int progress) {
            callback.onProgress(message, progress);
        }

        public void success(Uri remoteUri) {
            ((ImageMessage) message.getContent()).setRemoteUri(remoteUri);
            instance.deliver(message, new IRongCallback.ISendMessageCallback() {
                public void onAttached(Message m) {
                }

                public void onSuccess(Message m) {
                    callback.onSuccess(m);
                }

                public void onError(Message m, ErrorCode errorCode) {
                    callback.onError(m, errorCode);
                }
            });
        }

        /** The upload failed: the message is not sent. */
        public void error() {
            message.setSentStatus(Message.SentStatus.FAILED);
            callback.onError(message, ErrorCode.NETWORK_ERROR);
        }
    }

    private static final RongIMClient instance = new RongIMClient();
    private static ConnectionStatusListener statusListener;
    private static OnReceiveMessageListener receiveListener;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService net = Executors.newSingleThreadExecutor();
    private final Gson gson = new Gson();
    private final List<Message> messages = new ArrayList<>();
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private volatile String session;
    private String token, userId;
    private int nextId = 1;

    public static RongIMClient getInstance() {
        return instance;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final RongIMClient c = instance;
        c.session = null;
        c.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        c.net.execute(new Runnable() {
            public void run() {
                final JsonObject r = c.call("im/connect", "token", token);
                c.main.post(new Runnable() {
                    public void run() {
                        if (code(r) != 0) {
                            c.setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
                            if (callback != null) callback.onError(r == null ? ErrorCode.NETWORK_ERROR : ErrorCode.TOKEN_INCORRECT);
                            return;
                        }
                        String id = r.get("userId").getAsString();
                        synchronized (c) {
                            if (!id.equals(c.userId)) c.messages.clear();
                            c.userId = id;
                            c.token = token;
                            c.session = r.get("session").getAsString();
                        }
                        c.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                        c.fetch(token, c.session);
                        if (callback != null) callback.onSuccess(id);
                    }
                });
            }
        });
        return c;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public void logout() {
        session = null;
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /**
     * pushContent and pushData are ignored here, so no push notice goes to an offline target,
     * unlike the SDK, which uses them as the push text and payload.
     */
    public Message sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        store(message, userId);
        if (callback != null) callback.onAttached(message);
        deliver(message, callback);
        return message;
    }

    /**
     * pushContent and pushData are ignored here as in sendMessage, unlike the SDK, which uses them
     * for the push notice.
     */
    public void sendImageMessage(Message message, String pushContent, String pushData, SendImageMessageWithUploadListenerCallback callback) {
        store(message, userId);
        callback.onAttached(message, new UploadImageStatusListener(message, callback));
    }

    public synchronized void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                                ResultCallback<List<Message>> callback) {
        List<Message> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0 && list.size() < count; i--) {
            Message m = messages.get(i);
            if (in(m, type, targetId) && (oldestMessageId < 0 || m.getMessageId() < oldestMessageId)) list.add(m);
        }
        callback.onSuccess(list);
    }

    public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content,
                              ResultCallback<Message> callback) {
        Message m = Message.obtain(targetId, type, content);
        store(m, senderUserId);
        m.setSentStatus(Message.SentStatus.SENT);
        done(callback, m);
    }

    public synchronized void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        for (Iterator<Message> i = messages.iterator(); i.hasNext(); ) if (in(i.next(), type, targetId)) i.remove();
        done(callback, true);
    }

    public synchronized void clearConversations(ResultCallback<Boolean> callback, Conversation.ConversationType... types) {
        for (Iterator<Message> i = messages.iterator(); i.hasNext(); ) if (Arrays.asList(types).contains(i.next().getConversationType())) i.remove();
        done(callback, true);
    }

    public synchronized void setMessageReceivedStatus(int messageId, Message.ReceivedStatus receivedStatus, ResultCallback<Boolean> callback) {
        Message m = find(messageId);
        if (m != null) m.setReceivedStatus(receivedStatus);
        done(callback, m != null);
    }

    public synchronized void setMessageSentStatus(int messageId, Message.SentStatus sentStatus, ResultCallback<Boolean> callback) {
        Message m = find(messageId);
        if (m != null) m.setSentStatus(sentStatus);
        done(callback, m != null);
    }

    /** No call reads a conversation's title or portrait back, so none is kept. */
    public void updateConversationInfo(Conversation.ConversationType type, String targetId, String title, String portraitUrl,
                                       ResultCallback<Boolean> callback) {
        done(callback, true);
    }

    private synchronized void store(Message m, String senderUserId) {
        long now = System.currentTimeMillis();
        m.setMessageId(nextId++);
        m.setSenderUserId(senderUserId);
        m.setMessageDirection(senderUserId != null && senderUserId.equals(userId) ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        m.setSentStatus(Message.SentStatus.SENDING);
        if (m.getSentTime() == 0) m.setSentTime(now);
        if (m.getReceivedTime() == 0) m.setReceivedTime(now);
        messages.add(m);
    }

    private Message find(int messageId) {
        for (Message m : messages) if (m.getMessageId() == messageId) return m;
        return null;
    }

    private static boolean in(Message m, Conversation.ConversationType type, String targetId) {
        return m.getConversationType() == type && targetId.equals(m.getTargetId());
    }

    private static <T> void done(ResultCallback<T> callback, T value) {
        if (callback != null) callback.onSuccess(value);
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus s) {
        status = s;
        if (statusListener != null) statusListener.onChanged(s);
    }

    /** Relays a stored message to its target's queue and reports the result on the main thread. */
    private void deliver(final Message m, final IRongCallback.ISendMessageCallback callback) {
        final String s = session, t = token;
        final String content = gson.toJson(m.getContent());
        net.execute(new Runnable() {
            public void run() {
                final JsonObject r = s == null ? null : call("im/send", "token", t, "session", s, "target", m.getTargetId(),
                        "type", m.getContent().getClass().getSimpleName(), "content", content);
                main.post(new Runnable() {
                    public void run() {
                        if (code(r) == 0) {
                            m.setSentStatus(Message.SentStatus.SENT);
                            m.setSentTime(r.get("sentTime").getAsLong());
                            if (callback != null) callback.onSuccess(m);
                            return;
                        }
                        m.setSentStatus(Message.SentStatus.FAILED);
                        if (code(r) == 2) kicked(s);
                        if (callback != null) callback.onError(m, s == null || r != null ? ErrorCode.NOT_CONNECTED : ErrorCode.NETWORK_ERROR);
                    }
                });
            }
        });
    }

    /** Fetches the user's queue every second while this session lasts. */
    private void fetch(final String t, final String s) {
        Thread poll = new Thread(new Runnable() {
            public void run() {
                while (s.equals(session)) {
                    JsonObject r = call("im/fetch", "token", t, "session", s);
                    if (code(r) == 2) {
                        main.post(new Runnable() {
                            public void run() {
                                kicked(s);
                            }
                        });
                        return;
                    }
                    if (code(r) == 0) {
                        int left = r.getAsJsonArray("messages").size();
                        for (JsonElement e : r.getAsJsonArray("messages")) receive(e.getAsJsonObject(), s, --left);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "rong-fetch");
        poll.setDaemon(true);
        poll.start();
    }

    private void receive(JsonObject o, final String s, final int left) {
        final Message m;
        try {
            Class<?> type = Class.forName("io.rong.message." + o.get("type").getAsString());
            MessageContent content = (MessageContent) gson.fromJson(o.get("content").getAsString(), type);
            m = Message.obtain(o.get("from").getAsString(), Conversation.ConversationType.PRIVATE, content);
            m.setSentTime(o.get("sentTime").getAsLong());
        } catch (Exception e) {
            return;
        }
        main.post(new Runnable() {
            public void run() {
                if (!s.equals(session)) return;
                store(m, m.getTargetId());
                m.setSentStatus(Message.SentStatus.SENT);
                if (receiveListener != null) receiveListener.onReceived(m, left);
            }
        });
    }

    private void kicked(String s) {
        if (s == null || !s.equals(session)) return;
        session = null;
        setStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
    }

    private static int code(JsonObject r) {
        return r == null ? -1 : r.get("code").getAsInt();
    }

    /** Posts a form to the API replacement and reads its JSON answer; null when it can't be reached. */
    private JsonObject call(String path, String... params) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("api.base.url", "https://api.service.example/api/v1/") + path).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return gson.fromJson(in, JsonObject.class);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
