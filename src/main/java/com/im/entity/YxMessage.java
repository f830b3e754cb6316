/*
 * Captures a Rong Message as its target, type, direction and content. The content is kept live and
 * also as its class name plus its Gson JSON, so the whole message can be parcelled as plain
 * strings. After unparcelling, the content is rebuilt lazily. writeToParcel and CREATOR must agree
 * on the same order of five strings.
 */
package com.im.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * An IM message as the story app hands it on (in intents too): the content travels as its class
 * and the JSON of its fields.
 */
public class YxMessage implements Parcelable {
    private String targetId, contentClass, contentJson;
    private Conversation.ConversationType conversationType;
    private Message.MessageDirection messageDirection;
    /**
     * This field is not parcelled, so after createFromParcel it is null until getContent rebuilds
     * it.
     */
    private transient MessageContent content;

    public static YxMessage obtain(Message m) {
        YxMessage y = new YxMessage();
        y.targetId = m.getTargetId();
        y.conversationType = m.getConversationType();
        y.messageDirection = m.getMessageDirection();
        y.content = m.getContent();
        // The concrete class name is stored so getContent can find the class again by reflection.
        y.contentClass = m.getContent().getClass().getName();
        y.contentJson = new Gson().toJson(m.getContent());
        return y;
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public Message.MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public MessageContent getContent() {
        if (content == null) {
            try {
                // The stored class is loaded by name and the JSON fields are filled back into a
                // new instance, which is cached for later calls. An unknown class returns null
                // without caching, so every later call tries again.
                content = (MessageContent) new Gson().fromJson(contentJson, Class.forName(contentClass));
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
        return content;
    }

    /** The kind of the message from its content's extra; "" when it has none. */
    public String getExtraType() {
        MessageContent c = getContent();
        // Null content passes a null extra, which YxMessageExtra.obtain turns into an empty extra,
        // so the result is "".
        return YxMessageExtra.obtain(c == null ? null : c.getExtra()).getType();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings are written as targetId, contentClass, contentJson, then the two enums by name;
        // createFromParcel must read them back in exactly this order.
        for (String s : new String[]{targetId, contentClass, contentJson, conversationType.name(), messageDirection.name()}) {
            dest.writeString(s);
        }
    }

    public static final Creator<YxMessage> CREATOR = new Creator<YxMessage>() {
        @Override
        public YxMessage createFromParcel(Parcel in) {
            YxMessage y = new YxMessage();
            y.targetId = in.readString();
            y.contentClass = in.readString();
            y.contentJson = in.readString();
            // valueOf rebuilds each enum from the name written by writeToParcel.
            y.conversationType = Conversation.ConversationType.valueOf(in.readString());
            y.messageDirection = Message.MessageDirection.valueOf(in.readString());
            return y;
        }

        @Override
        public YxMessage[] newArray(int size) {
            return new YxMessage[size];
        }
    };
}
