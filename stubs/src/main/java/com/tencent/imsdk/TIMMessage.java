// Stand-in for the Tencent IM SDK's TIMMessage: a text or image (URL) message of the in-process IM service.
package com.tencent.imsdk;

public class TIMMessage {
    private String sender, text, imageUrl;
    private long timestamp;
    TIMConversation conversation;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSender() {
        return sender;
    }

    /** Seconds since 1970. */
    public long timestamp() {
        return timestamp;
    }

    public boolean isSelf() {
        return sender != null && sender.equals(TIMManager.getInstance().getLoginUser());
    }

    /** Removes this message from its conversation. */
    public boolean remove() {
        return conversation != null && conversation.messages.remove(this);
    }

    TIMMessage copy(String sender, TIMConversation conversation) {
        TIMMessage m = new TIMMessage();
        m.sender = sender;
        m.text = text;
        m.imageUrl = imageUrl;
        m.timestamp = System.currentTimeMillis() / 1000;
        m.conversation = conversation;
        return m;
    }
}
