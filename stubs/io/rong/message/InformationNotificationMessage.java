package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Replacement of the RongCloud IM library (working, with RongIMClient): a notice shown in the
 * middle of a chat. The API replacement queues one with a pay type in its extra to tell the app
 * about a payment.
 */
public class InformationNotificationMessage extends MessageContent {
    private String message;

    public static InformationNotificationMessage obtain(String message) {
        InformationNotificationMessage m = new InformationNotificationMessage();
        m.message = message;
        return m;
    }

    public String getMessage() {
        return message;
    }
}
