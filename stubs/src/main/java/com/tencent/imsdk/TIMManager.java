// Stand-in for the Tencent IM SDK's TIMManager: one in-process IM service, state in memory, shared by every identifier that logs in during a run.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {
    public static final int ERR_NOT_LOGGED_IN = 6014;
    private static final TIMManager INSTANCE = new TIMManager();
    final Map<String, TIMUserProfile> profiles = new HashMap<>();
    private final Map<String, Map<String, TIMConversation>> conversations = new HashMap<>();
    private final List<TIMMessageListener> messageListeners = new ArrayList<>();
    private TIMUserStatusListener userStatusListener;
    private String loginUser;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public String getVersion() {
        return "4.0.0-standin";
    }

    public void login(String identifier, String userSig, TIMCallBack cb) {
        if (identifier == null || identifier.isEmpty()) {
            cb.onError(6017, "empty identifier");
            return;
        }
        loginUser = identifier;
        profile(identifier);
        cb.onSuccess();
    }

    public void logout(TIMCallBack cb) {
        loginUser = null;
        cb.onSuccess();
    }

    public String getLoginUser() {
        return loginUser;
    }

    /** Tells the service that another device logged in as {@code identifier}: if that is the login user here, this login ends and the status listener hears onForceOffline. */
    public void loginOnOtherDevice(String identifier) {
        if (identifier != null && identifier.equals(loginUser)) {
            loginUser = null;
            if (userStatusListener != null) userStatusListener.onForceOffline();
        }
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!messageListeners.contains(listener)) messageListeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void doForeground(TIMCallBack cb) {
        cb.onSuccess();
    }

    public void doBackground(TIMBackgroundParam param, TIMCallBack cb) {
        cb.onSuccess();
    }

    /** The login user's conversations, most recent first. */
    public List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<>(conversationsOf(loginUser).values());
        java.util.Collections.reverse(list);
        return list;
    }

    /** The login user's conversation with {@code peer}, created when missing. */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return conversation(loginUser, type, peer);
    }

    public boolean deleteConversation(TIMConversationType type, String peer) {
        return conversationsOf(loginUser).remove(type + ":" + peer) != null;
    }

    /** Stores {@code msg} as sent by {@code from} to {@code to} (C2C: also in the receiver's conversation, unread there) and tells the listeners. Returns the sender's copy. Tests may call it to have another user send a message. */
    public TIMMessage deliver(String from, String to, TIMConversationType type, TIMMessage msg) {
        TIMConversation mine = conversation(from, type, to);
        TIMMessage sent = msg.copy(from, mine);
        moveToFront(from, mine).messages.add(sent);
        List<TIMMessage> news = new ArrayList<>();
        news.add(sent);
        if (type == TIMConversationType.C2C && !to.equals(from)) {
            TIMConversation theirs = conversation(to, type, from);
            TIMMessage got = msg.copy(from, theirs);
            moveToFront(to, theirs).messages.add(got);
            theirs.unread++;
            news.add(got);
        }
        for (TIMMessageListener l : new ArrayList<>(messageListeners)) l.onNewMessages(news);
        return sent;
    }

    /** Registers an account with the service, as the app's backend does at sign-up: its nick and image become its profile. */
    public void register(String identifier, String nick, String faceUrl) {
        TIMUserProfile p = profile(identifier);
        p.nickName = nick;
        p.faceUrl = faceUrl;
    }

    TIMUserProfile profile(String identifier) {
        TIMUserProfile p = profiles.get(identifier);
        if (p == null) profiles.put(identifier, p = new TIMUserProfile(identifier));
        return p;
    }

    private Map<String, TIMConversation> conversationsOf(String owner) {
        Map<String, TIMConversation> map = conversations.get(owner);
        if (map == null) conversations.put(owner, map = new LinkedHashMap<>());
        return map;
    }

    private TIMConversation conversation(String owner, TIMConversationType type, String peer) {
        Map<String, TIMConversation> map = conversationsOf(owner);
        TIMConversation c = map.get(type + ":" + peer);
        if (c == null) map.put(type + ":" + peer, c = new TIMConversation(type, peer));
        return c;
    }

    private TIMConversation moveToFront(String owner, TIMConversation c) {
        Map<String, TIMConversation> map = conversationsOf(owner);
        map.remove(c.getType() + ":" + c.getPeer());
        map.put(c.getType() + ":" + c.getPeer(), c);
        return c;
    }
}
