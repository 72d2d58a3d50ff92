// Stand-in for TUIKit's ConversationManagerKit: the login user's conversations from the IM stand-in, pinning, deleting and the unread total.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.text.TextUtils;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConversationManagerKit implements TIMMessageListener {
    private static final ConversationManagerKit INSTANCE = new ConversationManagerKit();
    private final List<MessageUnreadWatcher> unreadWatchers = new ArrayList<>();
    private final List<Runnable> changeListeners = new ArrayList<>();
    /**
     * Pins live only in memory here, so they are lost when the process ends; TUIKit keeps the
     * pinned list in SharedPreferences for each login user.
     */
    private final Set<String> tops = new HashSet<>();
    private final List<ConversationInfo> conversations = new ArrayList<>();
    private int unreadTotal = -1;

    public interface MessageUnreadWatcher {
        void updateUnread(int count);
    }

    public static ConversationManagerKit getInstance() {
        return INSTANCE;
    }

    /** Reads the login user's conversations (pinned first, then the latest first), tells the watchers, and hands the list to {@code callBack} (may be null). */
    public void loadConversation(IUIKitCallBack callBack) {
        TIMManager im = TIMManager.getInstance();
        im.addMessageListener(this);
        conversations.clear();
        int unread = 0, pinned = 0;
        for (TIMConversation c : im.getConversationList()) {
            TIMMessage last = c.getLastMsg();
            if (last == null) continue;
            TIMUserProfile p = TIMFriendshipManager.getInstance().queryUserProfile(c.getPeer());
            String title = p == null || TextUtils.isEmpty(p.getNickName()) ? c.getPeer() : p.getNickName();
            boolean top = tops.contains(im.getLoginUser() + "/" + c.getPeer());
            conversations.add(top ? pinned++ : conversations.size(), new ConversationInfo(c.getPeer(), c.getType() == TIMConversationType.Group,
                    title, last.getText() != null ? last.getText() : "[image]", last.timestamp(), (int) c.getUnreadMessageNum(), top));
            unread += c.getUnreadMessageNum();
        }
        for (Runnable r : new ArrayList<>(changeListeners)) r.run();
        if (unread != unreadTotal) {
            unreadTotal = unread;
            for (MessageUnreadWatcher w : unreadWatchers) w.updateUnread(unread);
        }
        if (callBack != null) callBack.onSuccess(conversations);
    }

    public List<ConversationInfo> getConversations() {
        return conversations;
    }

    public void setConversationTop(ConversationInfo info) {
        String key = TIMManager.getInstance().getLoginUser() + "/" + info.getId();
        if (!tops.remove(key)) tops.add(key);
        loadConversation(null);
    }

    public void deleteConversation(String id, boolean isGroup) {
        TIMManager.getInstance().deleteConversation(isGroup ? TIMConversationType.Group : TIMConversationType.C2C, id);
        loadConversation(null);
    }

    /** The watcher hears the total now (once known) and whenever it changes. */
    public void addUnreadWatcher(MessageUnreadWatcher watcher) {
        if (!unreadWatchers.contains(watcher)) unreadWatchers.add(watcher);
        if (unreadTotal >= 0) watcher.updateUnread(unreadTotal);
    }

    /** Runs {@code r} whenever the list changes. */
    public void addChangeListener(Runnable r) {
        if (!changeListeners.contains(r)) changeListeners.add(r);
    }

    public void removeChangeListener(Runnable r) {
        changeListeners.remove(r);
    }

    /** Forgets the list and the watchers (logout). */
    public void destroyConversation() {
        TIMManager.getInstance().removeMessageListener(this);
        conversations.clear();
        unreadWatchers.clear();
        changeListeners.clear();
        unreadTotal = -1;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        loadConversation(null);
        return false;
    }
}
