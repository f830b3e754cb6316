package io.rong.message;

import android.content.Context;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import io.rong.imlib.model.Message;

/**
 * Replacement of the RongCloud IM library (working, with RongIMClient): puts a voice message's
 * sound file into the message as Base64 before it is sent.
 */
public class VoiceMessageHandler {

    public VoiceMessageHandler(Context context) {
    }

    public void encodeMessage(Message message) {
        VoiceMessage voice = (VoiceMessage) message.getContent();
        File file = new File(voice.getUri().getPath());
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
            voice.base64 = Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (IOException e) {
            voice.base64 = null;
        }
    }
}
