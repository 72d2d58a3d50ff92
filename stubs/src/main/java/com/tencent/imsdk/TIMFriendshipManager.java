// Stand-in for the Tencent IM SDK's TIMFriendshipManager: profiles, friends and friend requests of the in-process IM service.
package com.tencent.imsdk;

import com.tencent.imsdk.friendship.TIMCheckFriendResult;
import com.tencent.imsdk.friendship.TIMFriendCheckInfo;
import com.tencent.imsdk.friendship.TIMFriendPendencyItem;
import com.tencent.imsdk.friendship.TIMFriendPendencyRequest;
import com.tencent.imsdk.friendship.TIMFriendPendencyResponse;
import com.tencent.imsdk.friendship.TIMFriendRequest;
import com.tencent.imsdk.friendship.TIMFriendResponse;
import com.tencent.imsdk.friendship.TIMFriendResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps friends and pending friend requests in maps inside this process, keyed by the user
 * TIMManager reports as logged in, and calls each callback before the method returns. The Tencent
 * IM SDK instead keeps this relation chain on its server and answers asynchronously.
 * getPendencyList reads only the type and numPerPage from its request, so seq and timestamp paging
 * has no effect. modifySelfProfile applies only the nick and image keys and drops any other key it
 * is given.
 */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();
    private final Map<String, Set<String>> friends = new HashMap<>();
    private final List<Pending> pendings = new ArrayList<>();

    private static class Pending {
        String from, to;
    }

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    private String me() {
        return TIMManager.getInstance().getLoginUser();
    }

    private Set<String> friendsOf(String id) {
        Set<String> set = friends.get(id);
        if (set == null) friends.put(id, set = new LinkedHashSet<>());
        return set;
    }

    private Pending pending(String from, String to) {
        for (Pending p : pendings) if (p.from.equals(from) && p.to.equals(to)) return p;
        return null;
    }

    private void befriend(String a, String b) {
        friendsOf(a).add(b);
        friendsOf(b).add(a);
        pendings.remove(pending(a, b));
        pendings.remove(pending(b, a));
    }

    /** Keys TIMUserProfile.TIM_PROFILE_TYPE_KEY_NICK and _FACEURL. */
    public void modifySelfProfile(HashMap<String, Object> values, TIMCallBack cb) {
        if (me() == null) {
            cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        TIMUserProfile p = TIMManager.getInstance().profile(me());
        Object nick = values.get(TIMUserProfile.TIM_PROFILE_TYPE_KEY_NICK), face = values.get(TIMUserProfile.TIM_PROFILE_TYPE_KEY_FACEURL);
        if (nick != null) p.nickName = nick.toString();
        if (face != null) p.faceUrl = face.toString();
        cb.onSuccess();
    }

    /** The profile of a user who has logged in once, else null. */
    public TIMUserProfile queryUserProfile(String identifier) {
        return TIMManager.getInstance().profiles.get(identifier);
    }

    public void getFriendList(TIMValueCallBack<List<TIMUserProfile>> cb) {
        List<TIMUserProfile> list = new ArrayList<>();
        for (String id : friendsOf(me())) list.add(TIMManager.getInstance().profile(id));
        cb.onSuccess(list);
    }

    /** Result 0 when the other side had asked already (both are friends now), 30539 when the request waits for them, 30001 when already friends. */
    public void addFriend(TIMFriendRequest request, TIMValueCallBack<TIMFriendResult> cb) {
        String me = me(), id = request.getIdentifier();
        if (me == null || me.equals(id)) {
            cb.onError(me == null ? TIMManager.ERR_NOT_LOGGED_IN : 30001, me == null ? "not logged in" : "cannot add yourself");
        } else if (friendsOf(me).contains(id)) {
            cb.onSuccess(new TIMFriendResult(id, 30001, "Err_SNS_FriendAdd_Friend_Exist"));
        } else if (pending(id, me) != null) {
            befriend(me, id);
            cb.onSuccess(new TIMFriendResult(id, 0, "OK"));
        } else {
            if (pending(me, id) == null) {
                Pending p = new Pending();
                p.from = me;
                p.to = id;
                pendings.add(p);
            }
            cb.onSuccess(new TIMFriendResult(id, 30539, "Err_SNS_FriendAdd_Pending"));
        }
    }

    public void getPendencyList(TIMFriendPendencyRequest request, TIMValueCallBack<TIMFriendPendencyResponse> cb) {
        String me = me();
        if (me == null) {
            cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        int type = request.getTimPendencyGetType();
        List<TIMFriendPendencyItem> items = new ArrayList<>();
        for (Pending p : pendings) {
            int t = p.to.equals(me) ? 1 : p.from.equals(me) ? 2 : 0;
            if (t == 0 || (type & t) == 0) continue;
            if (request.getNumPerPage() > 0 && items.size() == request.getNumPerPage()) break;
            String other = t == 1 ? p.from : p.to;
            TIMUserProfile profile = queryUserProfile(other);
            items.add(new TIMFriendPendencyItem(other, profile == null ? "" : profile.getNickName(), t));
        }
        cb.onSuccess(new TIMFriendPendencyResponse(items));
    }

    /** Agree (1) makes both friends; refuse (2) drops the request. */
    public void doResponse(TIMFriendResponse response, TIMValueCallBack<TIMFriendResult> cb) {
        String me = me(), id = response.getIdentifier();
        Pending p = me == null ? null : pending(id, me);
        if (p == null) {
            cb.onError(30614, "no friend request from " + id);
            return;
        }
        if (response.getResponseType() == TIMFriendResponse.TIM_FRIEND_RESPONSE_REJECT) pendings.remove(p);
        else befriend(me, id);
        cb.onSuccess(new TIMFriendResult(id, 0, "OK"));
    }

    public void checkFriends(TIMFriendCheckInfo info, TIMValueCallBack<List<TIMCheckFriendResult>> cb) {
        String me = me();
        if (me == null) {
            cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMCheckFriendResult> results = new ArrayList<>();
        for (String id : info.getUsers()) {
            int type = friendsOf(me).contains(id) ? 1 : 0;
            if (info.getCheckType() == 2 && friendsOf(id).contains(me)) type |= 2;
            results.add(new TIMCheckFriendResult(id, type));
        }
        cb.onSuccess(results);
    }

    /** delType 1: only from my list; 2: both ways. */
    public void deleteFriends(List<String> identifiers, int delType, TIMValueCallBack<List<TIMFriendResult>> cb) {
        String me = me();
        if (me == null) {
            cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMFriendResult> results = new ArrayList<>();
        for (String id : identifiers) {
            boolean removed = friendsOf(me).remove(id);
            if (delType == 2) friendsOf(id).remove(me);
            results.add(new TIMFriendResult(id, removed ? 0 : 31704, removed ? "OK" : "not a friend"));
        }
        cb.onSuccess(results);
    }
}
