package apiserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Part of the API replacement: the chat side. The notice config that NotiService downloads
 * (ConstentValue.CacheData, "s20pew3", from chat.json: profiles with their greeting lines, call
 * entries and spare lines) and the call media it names are stored under the download setting;
 * user/use/lollipop settles the lollipops a user spent in chats.
 */
class ChatRoutes {

    static void register(final ApiServer s) {
        try (InputStream in = ChatRoutes.class.getResourceAsStream("chat.json")) {
            s.qiniu.files.put("s20pew3", ApiServer.readAll(in));
            s.qiniu.files.put("call0.wav", tone());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.route("user/use/lollipop", true, call -> {
            int num = call.number("num", 0);
            if (num <= 0) return ApiServer.err(1, "参数错误");
            call.user.lollipop = Math.max(0, call.user.lollipop - num);
            JsonObject o = ApiServer.ok();
            o.addProperty("lollipop", call.user.lollipop);
            return o;
        });
    }

    /** A ring tone: one second of 8 kHz 8-bit mono WAV, a 440 Hz tone. */
    private static byte[] tone() throws IOException {
        int n = 8000;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + n));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(8000));
        out.writeInt(Integer.reverseBytes(8000));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 8));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(n));
        for (int i = 0; i < n; i++) out.writeByte((int) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        return bytes.toByteArray();
    }
}
