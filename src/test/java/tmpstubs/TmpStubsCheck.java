package tmpstubs;

import android.app.Activity;
import android.net.Uri;
import android.widget.Button;
import android.widget.NumberPicker;
import android.view.ViewGroup;
import android.app.Dialog;

import com.bigkoo.pickerview.OptionsPickerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import apiserver.ApiServer;
import apiserver.Host;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.VoiceMessage;
import io.rong.message.VoiceMessageHandler;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TmpStubsCheck {
    static ApiServer s;
    @BeforeClass public static void server() { s = Host.server(); }

    @Test public void voiceNoticeKick() throws Exception {
        ApiServer.User a = s.newUser(); a.rc_token = "rcA" + s.newToken();
        ApiServer.User b = s.newUser(); b.rc_token = "rcB" + s.newToken();
        final List<Message> got = new ArrayList<>();
        final List<RongIMClient.ConnectionStatusListener.ConnectionStatus> st = new ArrayList<>();
        RongIMClient.setOnReceiveMessageListener((m, left) -> { got.add(m); return false; });
        RongIMClient.setConnectionStatusListener(st::add);
        RongIMClient.connect(a.rc_token, null);
        Host.until(() -> RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        File f = File.createTempFile("vvv", ".amr"); Files.write(f.toPath(), new byte[]{9, 8, 7});
        Message m = Message.obtain(b.id, Conversation.ConversationType.PRIVATE, VoiceMessage.obtain(Uri.fromFile(f), 3));
        new VoiceMessageHandler(null).encodeMessage(m);
        final AtomicReference<Message> sent = new AtomicReference<>();
        RongIMClient.getInstance().sendMessage(m, null, null, new IRongCallback.ISendMessageCallback() {
            public void onAttached(Message message) {}
            public void onSuccess(Message message) { sent.set(message); }
            public void onError(Message message, RongIMClient.ErrorCode e) { fail("" + e); }
        });
        Host.until(() -> sent.get() != null);
        assertEquals(Message.SentStatus.SENT, sent.get().getSentStatus());
        RongIMClient.getInstance().logout();
        RongIMClient.connect(b.rc_token, null);
        s.im.queuePayNotice(b.id, "充值成功", "4");
        Host.until(() -> got.size() == 2);
        VoiceMessage v = (VoiceMessage) got.get(0).getContent();
        assertEquals(3, v.getDuration());
        assertArrayEquals(new byte[]{9, 8, 7}, Files.readAllBytes(new File(v.getUri().getPath()).toPath()));
        InformationNotificationMessage n = (InformationNotificationMessage) got.get(1).getContent();
        assertEquals("充值成功", n.getMessage());
        assertTrue(n.getExtra().contains("\"pay_type\":\"4\""));
        final AtomicReference<List<Message>> hist = new AtomicReference<>();
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, a.id, -1, 50, new RongIMClient.ResultCallback<List<Message>>() {
            public void onSuccess(List<Message> l) { hist.set(l); }
            public void onError(RongIMClient.ErrorCode e) {}
        });
        assertEquals(1, hist.get().size());
        // another device connects as b
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(s.baseUrl() + "im/connect").openConnection();
        c.setDoOutput(true); c.getOutputStream().write(("token=" + b.rc_token).getBytes()); c.getInputStream().close();
        Host.until(() -> st.contains(RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT));
        System.out.println("STATUSES " + st);
    }

    @Test public void picker() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] sel = new int[2];
        OptionsPickerView<String> p = new OptionsPickerView.Builder(act, (o1, o2, o3, v) -> { sel[0] = o1; sel[1] = o2; }).setCancelColor(0xFFB6B6B6).build();
        p.setSelectOptions(1, 1);
        p.setPicker(Arrays.asList("A", "B"), Arrays.asList(Arrays.asList("a1"), Arrays.asList("b1", "b2", "b3")));
        p.show();
        assertTrue(p.isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) d.findViewById(android.R.id.content);
        ViewGroup lin = (ViewGroup) root.getChildAt(0);
        ViewGroup wheels = (ViewGroup) lin.getChildAt(1);
        NumberPicker w2 = (NumberPicker) wheels.getChildAt(1);
        assertEquals(1, w2.getValue());
        w2.setValue(2);
        ((Button) ((ViewGroup) lin.getChildAt(0)).getChildAt(1)).performClick();
        assertFalse(p.isShowing());
        assertEquals(1, sel[0]); assertEquals(2, sel[1]);
    }
}
