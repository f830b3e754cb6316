package io.rong.message;

import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.rong.imlib.model.MessageContent;

/**
 * Replacement of the RongCloud IM library (working, with RongIMClient): a voice message. The
 * sound travels as Base64 (VoiceMessageHandler encodes it) and is written to a file on the
 * receiving device when it is first asked for.
 */
public class VoiceMessage extends MessageContent {
    private transient Uri uri;
    private int duration;
    String base64;

    public static VoiceMessage obtain(Uri uri, int duration) {
        VoiceMessage m = new VoiceMessage();
        m.uri = uri;
        m.duration = duration;
        return m;
    }

    public int getDuration() {
        return duration;
    }

    public Uri getUri() {
        if (uri == null && base64 != null) {
            try {
                File file = File.createTempFile("voice", ".amr");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(Base64.decode(base64, Base64.NO_WRAP));
                }
                uri = Uri.fromFile(file);
            } catch (IOException e) {
                return null;
            }
        }
        return uri;
    }
}
