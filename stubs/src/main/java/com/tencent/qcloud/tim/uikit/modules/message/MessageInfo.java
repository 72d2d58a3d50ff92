// Stand-in for TUIKit's MessageInfo: a chat message as the kit shows it, around the IM stand-in's TIMMessage.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.TIMMessage;

public class MessageInfo {
    private final TIMMessage timMessage;

    public MessageInfo(TIMMessage timMessage) {
        this.timMessage = timMessage;
    }

    public static MessageInfo buildTextMessage(String text) {
        TIMMessage m = new TIMMessage();
        m.setText(text);
        return new MessageInfo(m);
    }

    /** An image message showing the picture at {@code url}. */
    public static MessageInfo buildImageMessage(String url) {
        TIMMessage m = new TIMMessage();
        m.setImageUrl(url);
        return new MessageInfo(m);
    }

    public TIMMessage getTIMMessage() {
        return timMessage;
    }

    public boolean isSelf() {
        return timMessage.isSelf();
    }
}
