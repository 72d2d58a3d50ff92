/*
 * Robolectric tests for the one-to-one chat screen, run on top of the IM library, plus static
 * helpers that MessageTest and FriendTest reuse. A test signs in, injects other users' messages
 * through say, opens ChatActivity with a ChatInfo extra, then finds views by exact text or by type
 * and taps them. Helpers that click, deliver or choose a menu entry call Phone.idle afterwards, so
 * queued work has run before the next assertion. Many rows are only found after scrollDown,
 * because the lookups search drawn children only. The constants are the IM ids the tests address.
 */
package com.pelratix.aifeng.mehooh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelratix.aifeng.mehooh.bean.GiftBean;
import com.pelratix.aifeng.mehooh.ui.ChatActivity;
import com.pelratix.aifeng.mehooh.ui.FriendProfileActivity;
import com.pelratix.aifeng.mehooh.ui.MyTranslateActivity;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.component.TuiketSendGiftActivity;
import com.tencent.qcloud.tim.uikit.component.face.FaceManager;
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends PhoneUser {
    /**
     * IM user ids: the letter u followed by the numeric user id.
     */
    static final String CAROL = "u10003", DAVE = "u10004", ERIN = "u10005";

    // ---- small helpers shared by MessageTest and FriendTest ----

    static Activity carol() throws Exception {
        return Phone.signIn("carol@mehooh.test", "carol123");
    }

    /** Logs the IM stand-in in as another user, as that user's phone would. */
    static void imAs(String id) {
        // The password argument is empty and both callbacks do nothing, so this call does not
        // check whether the login succeeded.
        TIMManager.getInstance().login(id, "", new TIMCallBack() {
            public void onError(int code, String desc) {
            }

            public void onSuccess() {
            }
        });
    }

    /** Another user sends a text to {@code to}. */
    static void say(String from, String to, String text) {
        // Builds a text message and delivers it one-to-one from from to to, then idles so the
        // chat's listeners run before the caller checks the screen.
        TIMMessage m = new TIMMessage();
        m.setText(text);
        TIMManager.getInstance().deliver(from, to, TIMConversationType.C2C, m);
        Phone.idle();
    }

    static Activity chat(String peer) {
        return Phone.open(chatIntent(peer));
    }

    private static Intent chatIntent(String peer) {
        // ChatActivity takes its peer from the ChatInfo stored under chatInfo; C2C marks a
        // one-to-one conversation.
        ChatInfo info = new ChatInfo();
        info.setType(TIMConversationType.C2C);
        info.setId(peer);
        return new Intent(Phone.app(), ChatActivity.class).putExtra("chatInfo", info);
    }

    /** The first shown view with exactly this text under {@code v}. */
    static View withText(View v, String text) {
        // Depth-first, pre-order search that returns the first match. The whole text must be
        // equal, so a view whose text only contains the target is not a match.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static <T extends View> T find(View v, Class<T> type) {
        // The same depth-first walk, but matching by class, so subclasses count; the root itself
        // is returned when it matches.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }

    static void tapText(Activity a, String text) {
        View v = withText(a.getWindow().getDecorView(), text);
        // The searched text is the assertion message, so a failure names the view that was
        // missing.
        assertNotNull(text, v);
        v.performClick();
        Phone.idle();
    }

    /** Position in the list of the row showing {@code text}, -1 when none. */
    static int rowOf(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only drawn children are searched. A child index becomes an adapter position by
            // adding the first visible position: if rows from position 5 are drawn, child 2 gives
            // 7.
            if (withText(list.getChildAt(i), text) != null) return list.getFirstVisiblePosition() + i;
        }
        return -1;
    }

    static void longPress(ListView list, String text) {
        scrollDown(list);
        int pos = rowOf(list, text);
        assertTrue(text, pos >= 0);
        // Turns the position back into a child index and calls the long-click listener directly,
        // passing the position as both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
        Phone.idle();
    }

    /** Scrolls to the list's end, as a person does to read the newest rows. */
    static void scrollDown(ListView list) {
        // Selecting the last row scrolls it into view; settle then gives the list time to lay out
        // the rows it now shows.
        list.setSelection(list.getCount() - 1);
        Phone.settle(100);
    }

    static String chatScreen(Activity chat) {
        // Scrolling first keeps the newest messages among the drawn rows when the screen text is
        // read.
        scrollDown(messages(chat));
        return Phone.screen(chat);
    }

    /** Taps the entry named {@code name} in the latest pop menu. */
    static void popChoose(String name) {
        PopupWindow pop = shadowOf(Phone.app()).getLatestPopupWindow();
        View content = pop.getContentView();
        // The menu's content is either the ListView itself or a view holding one under
        // pop_menu_list.
        ListView list = content instanceof ListView ? (ListView) content : (ListView) content.findViewById(Phone.id("pop_menu_list"));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter rather than read from drawn children, so
            // entries outside the visible area are still found. The click passes the index as both
            // position and id.
            View row = list.getAdapter().getView(i, null, list);
            if (withText(row, name) != null) {
                list.performItemClick(row, i, i);
                Phone.idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + name);
    }

    static ListView messages(Activity chat) {
        return ((ChatLayout) Phone.view(chat, "chat_layout")).getMessageLayout();
    }

    static String peerOf(Intent started) {
        // The peer's ChatInfo may travel under chatInfo or under content, depending on which
        // screen started the intent.
        return ((ChatInfo) started.getSerializableExtra(started.hasExtra("chatInfo") ? "chatInfo" : "content")).getId();
    }

    // ---- jobs 51, 52, 53, 54, 56, 57: the chat screen ----

    @Test
    public void sendAndReceiveText() throws Exception {
        carol();
        Activity chat = chat(ERIN);
        ((ChatLayout) Phone.view(chat, "chat_layout")).getInputLayout().getInputText().setText("hello erin");
        // The text is placed in the input field first; Send is then found by its label, and the
        // reply is injected after it.
        tapText(chat, "Send");
        say(ERIN, CAROL, "hi carol");
        String seen = chatScreen(chat);
        assertTrue(seen, seen.contains("hello erin") && seen.contains("hi carol"));
    }

    @Test
    public void longPressCopiesAndDeletesMessage() throws Exception {
        carol();
        say(DAVE, CAROL, "copy me please");
        Activity chat = chat(DAVE);
        longPress(messages(chat), "copy me please");
        popChoose("Copy");
        // The system clipboard's first item must hold exactly the copied message text.
        ClipboardManager cm = (ClipboardManager) Phone.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me please", cm.getPrimaryClip().getItemAt(0).getText().toString());
        longPress(messages(chat), "copy me please");
        popChoose("Delete");
        assertFalse(chatScreen(chat).contains("copy me please"));
        // Reopening the chat with the same peer checks that the deletion lasts, not only that the
        // row left the open list.
        assertFalse(chatScreen(chat(DAVE)).contains("copy me please"));
    }

    @Test
    public void avatarAndTitleRightOpenPeerProfile() throws Exception {
        carol();
        say(ERIN, CAROL, "look at my face");
        Activity chat = chat(ERIN);
        ListView list = messages(chat);
        scrollDown(list);
        // Gets the message's drawn row; its first child is tapped as the avatar, which must open
        // the peer's profile showing its id.
        View row = list.getChildAt(rowOf(list, "look at my face") - list.getFirstVisiblePosition());
        ((ViewGroup) row).getChildAt(0).performClick();
        Activity profile = Phone.next(chat);
        assertTrue(profile instanceof FriendProfileActivity);
        assertTrue(Phone.screen(profile).contains("ID: " + ERIN));
        // The title's right-hand button must start FriendProfileActivity for the same peer.
        tapText(chat, "···");
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(FriendProfileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ERIN, peerOf(started));
    }

    @Test
    public void topupBroadcastOpensTranslationShopAndBackLeaves() throws Exception {
        carol();
        Activity chat = chat(DAVE);
        // A global broadcast with the action topup must make the open chat start
        // MyTranslateActivity; tapping < then finishes the chat.
        Phone.app().sendBroadcast(new Intent("topup"));
        Phone.idle();
        assertTrue(Phone.next(chat) instanceof MyTranslateActivity);
        tapText(chat, "<");
        assertTrue(chat.isFinishing());
    }

    @Test
    public void topupAfterRotatingTheChatOpensTheShopOnce() throws Exception {
        carol();
        // setup runs the activity through create, start and resume, and recreate rebuilds it as a
        // rotation does. One broadcast must then start the shop exactly once: the second
        // getNextStartedActivity returning null shows that nothing else started another activity.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, chatIntent(DAVE)).setup();
        chat.recreate();
        Phone.idle();
        Phone.app().sendBroadcast(new Intent("topup"));
        Phone.idle();
        assertEquals(MyTranslateActivity.class.getName(), shadowOf(chat.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(chat.get()).getNextStartedActivity());
    }

    // ---- jobs 58, 59: a gift through the chat's gift action ----

    private static Activity giftScreen(Activity chat) {
        // + opens the chat's extra actions, and the gift entry is found by its localized label.
        tapText(chat, "+");
        tapText(chat, Phone.app().getString(R.string.gift));
        Activity gift = Phone.next(chat);
        assertTrue(gift instanceof TuiketSendGiftActivity);
        return gift;
    }

    @Test
    public void sendGiftInChatCostsGoldAndShowsGift() throws Exception {
        MineSteps.buyGold("carol@mehooh.test", "carol123");
        carol();
        // The balance is read from the locally stored user record before the gift is sent.
        int before = Integer.parseInt(SqlUtil.getUser().getAmount());
        Activity chat = chat(DAVE);
        Activity gift = giftScreen(chat);
        GridView grid = Phone.view(gift, "grid_view");
        Phone.waitFor(() -> grid.getAdapter().getCount() > 0);
        int rose = 0;
        while (!((GiftBean) grid.getAdapter().getItem(rose)).getCover().endsWith("gift-rose.png")) rose++;
        // A click with a null view selects the gift purely by position.
        grid.performItemClick(null, rose, rose);
        Phone.tap(gift, "send_btn");
        Phone.waitFor(gift::isFinishing);
        assertEquals("gift sent successfully", Phone.toast());
        assertEquals(1, shadowOf(gift).getResultCode());
        // The gift screen's result is handed back by hand as the answer to the chat's pending
        // startActivityForResult request, with result code 1, as the screen itself set.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, 1, shadowOf(gift).getResultIntent());
        Phone.idle();
        String url = shadowOf(gift).getResultIntent().getStringExtra("url");
        assertTrue(url, url.endsWith("gift-rose.png"));
        // The last one-to-one message to DAVE must carry the gift URL as its image.
        TIMMessage last = TIMManager.getInstance().getConversation(TIMConversationType.C2C, DAVE).getLastMsg();
        assertEquals(url, last.getImageUrl());
        // Signing in again refreshes the local user record; the gift must have cost exactly 10.
        carol();
        assertEquals(before - 10, Integer.parseInt(SqlUtil.getUser().getAmount()));
    }

    @Test
    public void sendWithoutGiftIsRefused() throws Exception {
        carol();
        Activity gift = giftScreen(chat(ERIN));
        Phone.tap(gift, "send_btn");
        // With no gift selected, send only shows a toast, and the gift screen stays open.
        assertEquals(Phone.app().getString(R.string.please_choose_gift), Phone.toast());
        assertFalse(gift.isFinishing());
    }

    // ---- job 20: bought emoji packs in the chat's face panel (alice buys "Happy cats" in the shop first) ----

    @Test
    public void boughtEmojiPacksAppearInFacePanel() throws Exception {
        MineSteps.buyGold("alice@mehooh.test", "alice123");
        Activity pay = EmojTest.pay(EmojTest.shop("alice@mehooh.test", "alice123"), "Happy cats");
        Phone.waitFor(pay::isFinishing);
        // Resets the custom face configuration and reloads the face files, then waits after
        // sign-in until the custom list holds the bought pack.
        TUIKit.getConfigs().setCustomFaceConfig(new CustomFaceConfig());
        FaceManager.loadFaceFiles();
        Phone.signIn("alice@mehooh.test", "alice123");
        Phone.waitFor(() -> !FaceManager.getCustomFaceList().isEmpty());
        Activity chat = chat(CAROL);
        // The face button opens the panel and the pack's tab is chosen by its title; the first
        // GridView found under the window must then hold 4 faces.
        tapText(chat, "☺");
        tapText(chat, "Happy cats");
        GridView faces = find(chat.getWindow().getDecorView(), GridView.class);
        assertEquals(4, faces.getAdapter().getCount());
    }
}
