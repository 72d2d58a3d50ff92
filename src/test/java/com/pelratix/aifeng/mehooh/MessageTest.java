/*
 * Robolectric tests for the messaging side of Main: being forced offline, the unread badge, the
 * order of the conversation list with pin, unpin and delete, and the friend-request screen with
 * accept and refuse. Each test signs in through Phone or ChatTest helpers, drives the IM SDK
 * singletons directly to make messages or requests arrive, then reads the views back. request
 * switches the IM login to the sender through imAs, so the tests that use it call it before
 * opening CAROL's Main. conversations and newFriends open the list screens and let them settle so
 * that rowOf and getChildAt see laid-out rows.
 */
package com.pelratix.aifeng.mehooh;

import static com.pelratix.aifeng.mehooh.ChatTest.CAROL;
import static com.pelratix.aifeng.mehooh.ChatTest.DAVE;
import static com.pelratix.aifeng.mehooh.ChatTest.ERIN;
import static com.pelratix.aifeng.mehooh.ChatTest.imAs;
import static com.pelratix.aifeng.mehooh.ChatTest.longPress;
import static com.pelratix.aifeng.mehooh.ChatTest.popChoose;
import static com.pelratix.aifeng.mehooh.ChatTest.rowOf;
import static com.pelratix.aifeng.mehooh.ChatTest.say;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelratix.aifeng.mehooh.ui.ChatActivity;
import com.pelratix.aifeng.mehooh.ui.LoginActivity;
import com.pelratix.aifeng.mehooh.ui.MainActivity;
import com.pelratix.aifeng.mehooh.ui.NewFriendActivity;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriendRequest;
import com.tencent.imsdk.friendship.TIMFriendResult;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageTest extends PhoneUser {

    /** {@code from} asks {@code to} for friendship on their own phone (any old friendship dropped first). */
    static void request(String from, String to) {
        imAs(from);
        // Both callbacks are empty, so a failed delete, for example when there is no friendship
        // yet, does not stop the addFriend that follows. The 2 is passed through as it stands.
        TIMFriendshipManager.getInstance().deleteFriends(Collections.singletonList(to), 2, new TIMValueCallBack<List<TIMFriendResult>>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(List<TIMFriendResult> r) {
            }
        });
        TIMFriendshipManager.getInstance().addFriend(new TIMFriendRequest(to), new TIMValueCallBack<TIMFriendResult>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(TIMFriendResult r) {
            }
        });
    }

    /**
     * Taps tab rb_3, takes the ListView inside the ConversationLayout, then settles 200 ms so rows
     * exist before callers index them. Tests keep this same ListView after later long-press
     * actions, because the list refreshes in place.
     */
    static ListView conversations(Activity main) {
        Phone.tap(main, "rb_3");
        ListView list = ((ConversationLayout) Phone.view(main, "conversation_layout")).getConversationList();
        Phone.settle(200);
        return list;
    }

    /**
     * A hidden badge counts as 0. A visible one is parsed as an int, so this only works below the
     * cap: a "99+" text would throw NumberFormatException.
     */
    static int unread(Activity main) {
        TextView badge = Phone.view(main, "conversation_unread");
        return badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0;
    }

    // ---- job 3: forced offline ----

    @Test
    public void loginOnOtherDeviceDropsUserAndGoesToLogin() throws Exception {
        Activity main = ChatTest.carol();
        // Simulates a kick from another device. idle() lets the offline handling run before the
        // checks: local user cleared, a broadcast with this action sent, Login started and Main
        // finishing.
        TIMManager.getInstance().loginOnOtherDevice(CAROL);
        Phone.idle();
        assertNull(SqlUtil.getUser());
        assertTrue(shadowOf(Phone.app()).getBroadcastIntents().stream().anyMatch(i -> "com.ecgvlog.offline".equals(i.getAction())));
        assertTrue(Phone.next(main) instanceof LoginActivity);
        assertTrue(main.isFinishing());
    }

    // ---- job 17: unread badge on Main (dave writes only to erin in these tests) ----

    @Test
    public void unreadBadgeCountsCapsAndClearsOnReading() throws Exception {
        Activity main = Phone.signIn("erin@mehooh.test", "erin1234");
        // Takes a baseline so the later checks hold whatever unread messages the account already
        // had.
        int before = unread(main);
        say(DAVE, ERIN, "are you there?");
        assertEquals(before + 1, unread(main));
        // Counting through: before+1 after the first message, +99 here, +1 for "ping" gives
        // before+101. That is above 99, so the badge must show the capped text rather than a
        // number.
        for (int i = 0; i < 99; i++) TIMManager.getInstance().deliver(DAVE, ERIN, TIMConversationType.C2C, new TIMMessage());
        say(DAVE, ERIN, "ping");
        assertEquals("99+", ((TextView) Phone.view(main, "conversation_unread")).getText().toString());
        // Reading DAVE's chat clears only his messages. Since only DAVE writes to ERIN in these
        // tests, the badge falls back to the baseline.
        ChatTest.chat(DAVE);
        assertEquals(before, unread(main));
    }

    // ---- jobs 43-46: the conversation list ----

    @Test
    public void conversationsListedLatestFirstAndOpenChat() throws Exception {
        Activity main = ChatTest.carol();
        say(ERIN, CAROL, "erin wrote first");
        say(DAVE, CAROL, "dave wrote later");
        ListView list = conversations(main);
        // The list sorts by latest message, so DAVE's later message gets the smaller row index.
        assertTrue(rowOf(list, "dave wrote later") < rowOf(list, "erin wrote first"));
        int pos = rowOf(list, "erin wrote first");
        // getChildAt takes an index among visible children, hence the subtraction of the first
        // visible position. pos serves as both position and id.
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
        Activity chat = Phone.next(main);
        assertTrue(chat instanceof ChatActivity);
        assertEquals(ERIN, ChatTest.peerOf(chat.getIntent()));
        assertTrue(ChatTest.chatScreen(chat).contains("erin wrote first"));
    }

    @Test
    public void pinUnpinAndDeleteConversation() throws Exception {
        Activity main = ChatTest.carol();
        say(ERIN, CAROL, "pin me");
        say(DAVE, CAROL, "delete me");
        ListView list = conversations(main);
        // Pinning the older conversation must lift it to row 0 above the newer one. After
        // unpinning, plain time order puts the newer "delete me" row back on top.
        longPress(list, "pin me");
        popChoose(Phone.app().getString(R.string.chat_top));
        Phone.settle(100);
        assertEquals(0, rowOf(list, "pin me"));
        longPress(list, "pin me");
        popChoose(Phone.app().getString(R.string.quit_chat_top));
        Phone.settle(100);
        assertTrue(rowOf(list, "delete me") < rowOf(list, "pin me"));
        longPress(list, "delete me");
        popChoose(Phone.app().getString(R.string.chat_delete));
        // Each popup choice is followed by a settle so the list has refreshed before rowOf reads
        // it.
        Phone.settle(100);
        assertEquals(-1, rowOf(list, "delete me"));
        assertTrue(rowOf(list, "pin me") >= 0);
    }

    // ---- jobs 47-50: friend requests ----

    private static NewFriendActivity newFriends(Activity main) {
        // The add-friend button lives on the conversations tab, so that tab is opened first.
        conversations(main);
        Phone.tap(main, "add_friend_btn");
        Activity next = Phone.next(main);
        assertTrue(next instanceof NewFriendActivity);
        Phone.settle(100);
        return (NewFriendActivity) next;
    }

    /**
     * Checks the friend list of whichever account is logged in to IM; the tests call it while
     * CAROL's Main is open. The one-slot array lets the anonymous callback write the answer. It is
     * read as soon as getFriendList returns, so only a callback that ran during the call counts,
     * and an error leaves false.
     */
    private static boolean carolFriendsWith(String id) {
        boolean[] found = new boolean[1];
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<com.tencent.imsdk.TIMUserProfile>>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(List<com.tencent.imsdk.TIMUserProfile> list) {
                for (com.tencent.imsdk.TIMUserProfile p : list) found[0] |= p.getIdentifier().equals(id);
            }
        });
        return found[0];
    }

    @Test
    public void pendingRequestBadgeMatchesNewFriendList() throws Exception {
        // Both requests go out before CAROL's Main opens. The Main badge must then equal the
        // request list's row count, for example "2" for two rows.
        request(DAVE, CAROL);
        request(ERIN, CAROL);
        Activity main = ChatTest.carol();
        NewFriendActivity requests = newFriends(main);
        TextView badge = Phone.view(main, "request_num");
        ListView list = Phone.view(requests, "listview");
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(String.valueOf(list.getAdapter().getCount()), badge.getText().toString());
        assertTrue(rowOf(list, "Dave") >= 0 && rowOf(list, "Erin") >= 0);
    }

    @Test
    public void noRequestsHideBadgeAndImErrorIsToasted() throws Exception {
        Activity main = Phone.signIn("erin@mehooh.test", "erin1234");
        conversations(main);
        // With no pending requests the badge is GONE, not VISIBLE with "0".
        assertEquals(View.GONE, Phone.view(main, "request_num").getVisibility());
        imAs(ERIN);
        // After an IM logout, reopening Main makes the conversation tab's IM calls fail. The test
        // checks that the error is toasted with that text prefix. imAs at the end logs ERIN back
        // in.
        TIMManager.getInstance().logout(new com.tencent.imsdk.TIMCallBack() {
            public void onError(int code, String desc) {
            }

            public void onSuccess() {
            }
        });
        conversations(Phone.open(new Intent(Phone.app(), MainActivity.class)));
        assertTrue(Phone.toast(), Phone.toast().startsWith("Error code = 6014"));
        imAs(ERIN);
    }

    @Test
    public void acceptRequestMakesFriends() throws Exception {
        request(DAVE, CAROL);
        NewFriendActivity requests = newFriends(ChatTest.carol());
        ListView list = Phone.view(requests, "listview");
        // Locates DAVE's row in visible-child terms and presses its agree button. The row must
        // leave the list and DAVE must appear in the friend list.
        View row = list.getChildAt(rowOf(list, "Dave") - list.getFirstVisiblePosition());
        ((Button) row.findViewById(Phone.id("agree"))).performClick();
        Phone.settle(100);
        assertEquals(-1, rowOf(list, "Dave"));
        assertTrue(carolFriendsWith(DAVE));
    }

    @Test
    public void refuseRequestDropsIt() throws Exception {
        request(ERIN, CAROL);
        NewFriendActivity requests = newFriends(ChatTest.carol());
        ListView list = Phone.view(requests, "listview");
        View row = list.getChildAt(rowOf(list, "Erin") - list.getFirstVisiblePosition());
        ((Button) row.findViewById(Phone.id("refused"))).performClick();
        Phone.settle(100);
        assertEquals(-1, rowOf(list, "Erin"));
        assertTrue(!carolFriendsWith(ERIN));
    }
}
