package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Replacement of the RongCloud IM library (working, with RongIMClient): a text message.
 */
public class TextMessage extends MessageContent {
    private String content;

    public TextMessage(String content) {
        this.content = content;
    }

    public static TextMessage obtain(String content) {
        return new TextMessage(content);
    }

    public String getContent() {
        return content;
    }
}
