// Stand-in for TUIKit's ConversationInfo: one row of the conversation list.
package com.tencent.qcloud.tim.uikit.modules.conversation.base;

public class ConversationInfo {
    /**
     * The fields are final and have no setters, unlike TUIKit's ConversationInfo, whose fields can
     * be set.
     */
    private final String id, title, lastMessage;
    private final boolean group, top;
    private final int unRead;
    private final long lastTime;

    public ConversationInfo(String id, boolean group, String title, String lastMessage, long lastTime, int unRead, boolean top) {
        this.id = id;
        this.group = group;
        this.title = title;
        this.lastMessage = lastMessage;
        this.lastTime = lastTime;
        this.unRead = unRead;
        this.top = top;
    }

    public String getId() {
        return id;
    }

    public boolean isGroup() {
        return group;
    }

    public String getTitle() {
        return title;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public int getUnRead() {
        return unRead;
    }

    public boolean isTop() {
        return top;
    }
}
