/*
 * Covers the Encounter tab: it signs in, switches to the tab and drives the swipe deck, the like,
 * skip and chat buttons, and the likes list screen, checking the results against the backend where
 * needed. encounter() fills the main, tab and deck fields that top(), topNick() and gone() read,
 * so every test that uses those helpers calls encounter() first. likes() reads the signed-in
 * account's favourites straight from the backend, so a like can be checked without the UI. Chat is
 * gated twice: by VIP membership, and by having a stored user at all.
 */
package com.pelratix.aifeng.mehooh;

import static com.pelratix.aifeng.mehooh.PeopleKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelratix.aifeng.mehooh.bean.EncounterUserBean;
import com.pelratix.aifeng.mehooh.bean.UserBean;
import com.pelratix.aifeng.mehooh.flingswipe.SwipeFlingAdapterView;
import com.pelratix.aifeng.mehooh.ui.LikePersonListActivity;
import com.pelratix.aifeng.mehooh.ui.MainActivity;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Encounter tab: the deck, like, skip, profile, chat gate, likes lists, message page (jobs 35-42). */
@RunWith(RobolectricTestRunner.class)
public class EncounterTest extends PhoneUser {
    /**
     * Set by encounter() and shared by the helpers below; a later encounter() call in the same
     * test replaces all three.
     */
    private Activity main;
    private View tab;
    private SwipeFlingAdapterView deck;

    /**
     * Signs in, selects the tab through rb_2 in the radiogroup, and finds the fragment tagged
     * "encounter" and its swipview. It then blocks until the deck has a selected view, so the
     * first card is laid out before top() or topNick() read the adapter or the card's views.
     */
    private void encounter(String email, String password) throws Exception {
        main = Phone.signIn(email, password);
        click(Phone.view(main, "radiogroup").findViewById(Phone.id("rb_2")));
        tab = frag(main, "encounter");
        deck = tab.findViewById(Phone.id("swipview"));
        Phone.waitFor(() -> deck.getSelectedView() != null);
    }

    /**
     * Position 0 of the adapter is the card on top; the cast assumes the deck adapter holds
     * EncounterUserBean items.
     */
    private EncounterUserBean top() {
        return (EncounterUserBean) deck.getAdapter().getItem(0);
    }

    /**
     * Reads nick_tv from the displayed card rather than from the bean, so the check covers what is
     * on screen.
     */
    private String topNick() {
        return ((TextView) deck.getSelectedView().findViewById(Phone.id("nick_tv"))).getText().toString();
    }

    /** Waits until the top card has left (the deck moved on or was dealt again). */
    private void gone(View card) {
        // The check compares references, so it ends both when the deck advances and when a new
        // deal puts a fresh view in place.
        Phone.waitFor(() -> deck.getSelectedView() != card);
    }

    /** Frank's likes as the backend holds them. */
    private static String likes() {
        try {
            return post("favorite/getlist.cs", "{\"userid\":\"10006\",\"page\":1,\"pageSize\":50}").getAsJsonObject("data").toString();
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void deckShowsStrangersOfTheOtherSex() throws Exception {
        encounter("frank@mehooh.test", "frank123");
        // The top card must be one of the three listed nicks, and every card in the deal must have
        // sex "2".
        assertTrue(List.of("Alice", "Carol", "Erin").contains(topNick()));
        for (int i = 0; i < deck.getAdapter().getCount(); i++) {
            assertEquals("2", ((EncounterUserBean) deck.getAdapter().getItem(i)).getSex());
        }
    }

    @Test
    public void likeBySwipeAndButtonShowsInMyLikes() throws Throwable {
        encounter("frank@mehooh.test", "frank123");
        EncounterUserBean first = top();
        // Keeps the current adapter so the wait below ends only once the swipe has installed a new
        // one.
        Object deal = deck.getAdapter();
        // Drags right by 60% of the deck width, far enough to throw the card as a like.
        drag(deck, deck.getWidth() * 0.6f, 0);
        Phone.waitFor(() -> deck.getAdapter() != deal);
        EncounterUserBean second = top();
        click(tab.findViewById(Phone.id("like_btn")));
        // Ids are searched inside quotes so that an id cannot match as part of a longer id.
        Phone.waitFor(() -> likes().contains("\"" + first.getId() + "\"") && likes().contains("\"" + second.getId() + "\""));
        Activity likes = Phone.open(new Intent(main, LikePersonListActivity.class));
        ListView list = Phone.view(likes, "listview");
        Phone.waitFor(() -> text(list, first.getNick()) != null && text(list, second.getNick()) != null);
        assertTrue(text(list, first.getNick()) != null && text(list, second.getNick()) != null);
    }

    @Test
    public void skipLeavesCardWithoutLike() throws Throwable {
        encounter("frank@mehooh.test", "frank123");
        String before = likes();
        View card = deck.getSelectedView();
        // Skips the top card with unlike_btn and waits for it to leave, then throws the next card
        // left with a 60% drag.
        click(tab.findViewById(Phone.id("unlike_btn")));
        gone(card);
        drag(deck, -deck.getWidth() * 0.6f, 0);
        // Gives any request 300 ms to reach the backend; the favourites text must then equal the
        // text read before the skips.
        Phone.settle(300);
        assertEquals(before, likes());
    }

    @Test
    public void tapCardOpensProfile() throws Exception {
        encounter("frank@mehooh.test", "frank123");
        String id = top().getId();
        // A drag of zero distance acts as a tap; the started intent must be NameCardActivity
        // carrying the top card's id.
        drag(deck, 0, 0);
        Intent card = started(main);
        assertEquals("NameCardActivity", screenOf(card));
        assertEquals(id, card.getStringExtra("id"));
    }

    @Test
    public void chatNeedsVip() throws Exception {
        encounter("frank@mehooh.test", "frank123");
        click(tab.findViewById(Phone.id("chat_btn")));
        // Without VIP the chat button asks this question, and confirming it starts
        // UpdateVipActivity.
        assertEquals("Only VIP members can start a chat. Become a VIP?", dialog());
        answer(true);
        assertEquals("UpdateVipActivity", screenOf(started(main)));

        // Main stays open on Encounter while the membership is bought on Me.
        encounter("alice@mehooh.test", "alice123");
        MineSteps.buyVip(main, 2);
        click(Phone.view(main, "radiogroup").findViewById(Phone.id("rb_2")));
        String tim = top().getTim_identifier();
        click(tab.findViewById(Phone.id("chat_btn")));
        // With VIP, dialog() must give an empty string and the chat screen starts at once.
        assertEquals("", dialog());
        Intent chat = started(main);
        assertEquals("ChatActivity", screenOf(chat));
        // The ChatInfo id must equal the top card's TIM identifier, which was captured before the
        // click.
        assertEquals(tim, ((ChatInfo) chat.getSerializableExtra("chatInfo")).getId());
    }

    @Test
    public void withNoStoredUserDeckAndChatGoToLogin() throws Exception {
        // Dropping the UserBean table leaves no stored user, so both choosing the tab and pressing
        // chat must start LoginActivity.
        Phone.startServer();
        SqlUtil.db.dropTable(UserBean.class);
        main = Phone.open(new Intent(Phone.app(), MainActivity.class));
        click(Phone.view(main, "radiogroup").findViewById(Phone.id("rb_2")));
        assertEquals("LoginActivity", screenOf(started(main)));
        click(frag(main, "encounter").findViewById(Phone.id("chat_btn")));
        assertEquals("LoginActivity", screenOf(started(main)));
    }

    @Test
    public void likesAndMessageIconsOpenTheirPages() throws Exception {
        encounter("frank@mehooh.test", "frank123");
        click(tab.findViewById(Phone.id("like_iv")));
        assertEquals("LikePersonListActivity", screenOf(started(main)));
        click(tab.findViewById(Phone.id("message_iv")));
        assertEquals("MessageActivity", screenOf(started(main)));
    }

    @Test
    public void likeListsShowMineTheirsAndMutual() throws Exception {
        // The default list must show "Bob" but not "Dave". radio_02 must show both, and radio_03
        // must drop "Dave" but keep "Bob". So "Bob" is the only one of the two that appears under
        // all three tabs.
        Phone.signIn("alice@mehooh.test", "alice123");
        Activity likes = Phone.open(new Intent(Phone.app(), LikePersonListActivity.class));
        ListView list = Phone.view(likes, "listview");
        Phone.waitFor(() -> text(list, "Bob") != null);
        assertNull(text(list, "Dave"));
        click(Phone.view(likes, "radio_02"));
        Phone.waitFor(() -> text(list, "Dave") != null);
        assertTrue(text(list, "Bob") != null);
        click(Phone.view(likes, "radio_03"));
        Phone.waitFor(() -> text(list, "Dave") == null);
        assertTrue(text(list, "Bob") != null);
        // Tapping that row opens NameCardActivity with id 10002.
        click(row(list, "Bob"));
        Intent card = started(likes);
        assertEquals("NameCardActivity", screenOf(card));
        assertEquals("10002", card.getStringExtra("id"));
    }
}
