/*
 * Tests friend features through the IM SDK and the app's screens. befriend() builds a mutual
 * friendship, profile() opens FriendProfileActivity for a peer id, contacts() returns the list
 * inside ContactLayout once it has loaded, and tapRow() clicks a row found by its text. The tests
 * check rows in the conversation and friend lists, sending a message and deleting a friend from
 * the profile, listing and deleting ticked friends in MyFriendActivity, and choosing a friend as a
 * recharge recipient. That last test hands the chooser's result back by hand.
 */
package com.pelratix.aifeng.mehooh;

import static com.pelratix.aifeng.mehooh.ChatTest.CAROL;
import static com.pelratix.aifeng.mehooh.ChatTest.DAVE;
import static com.pelratix.aifeng.mehooh.ChatTest.ERIN;
import static com.pelratix.aifeng.mehooh.ChatTest.imAs;
import static com.pelratix.aifeng.mehooh.ChatTest.rowOf;
import static com.pelratix.aifeng.mehooh.ChatTest.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelratix.aifeng.mehooh.ui.ChatActivity;
import com.pelratix.aifeng.mehooh.ui.FriendProfileActivity;
import com.pelratix.aifeng.mehooh.ui.MainActivity;
import com.pelratix.aifeng.mehooh.ui.MyFriendActivity;
import com.pelratix.aifeng.mehooh.ui.NameCardActivity;
import com.pelratix.aifeng.mehooh.ui.RechargeCoinActivity;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriendRequest;
import com.tencent.imsdk.friendship.TIMFriendResult;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FriendTest extends PhoneUser {

    /** Makes {@code a} and {@code b} friends: each asks the other on their own phone. */
    static void befriend(String a, String b) {
        // First the request from a to b is sent; then the IM session switches to b, and b adds a
        // back. The callback ignores both outcomes, so a failed add shows up only in later
        // assertions.
        MessageTest.request(a, b);
        imAs(b);
        TIMFriendshipManager.getInstance().addFriend(new TIMFriendRequest(a), new TIMValueCallBack<TIMFriendResult>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(TIMFriendResult r) {
            }
        });
    }

    static Activity profile(String id) {
        // Only the id is set on ChatInfo; it travels as the "content" extra.
        ChatInfo info = new ChatInfo();
        info.setId(id);
        return Phone.open(new Intent(Phone.app(), FriendProfileActivity.class).putExtra("content", info));
    }

    static ListView contacts(Activity friends) {
        ListView list = ((ContactLayout) Phone.view(friends, "contact_layout")).getContactListView();
        // Waits 200 ms so the contact rows have loaded before callers search them.
        Phone.settle(200);
        return list;
    }

    static void tapRow(ListView list, String text) {
        // rowOf gives an adapter position, or -1 when the text is absent. getChildAt takes an
        // index among visible children, so the first visible position is subtracted. For example,
        // position 5 with position 3 first on screen is child 2.
        int pos = rowOf(list, text);
        assertTrue(text, pos >= 0);
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
        Phone.idle();
    }

    // ---- jobs 43, 95: rows name each person by the nick their account registered with ----

    @Test
    public void conversationAndFriendRowsShowTheSeededNick() throws Exception {
        befriend(CAROL, DAVE);
        Activity main = ChatTest.carol();
        // The row with the nick must also be the row with the message text, so the nick and the
        // last message share one conversation row.
        ChatTest.say(DAVE, CAROL, "dave says hi");
        ListView chats = MessageTest.conversations(main);
        assertTrue(rowOf(chats, "Dave") >= 0 && rowOf(chats, "Dave") == rowOf(chats, "dave says hi"));
        Activity friends = Phone.open(new Intent(Phone.app(), MyFriendActivity.class));
        assertTrue(rowOf(contacts(friends), "Dave") >= 0);
    }

    // ---- jobs 60-62: FriendProfileActivity ----

    @Test
    public void profileShowsPeerAndStartsConversation() throws Exception {
        ChatTest.carol();
        Activity profile = profile(ERIN);
        // The profile shows "ID: " plus the peer id. Send Message opens ChatActivity, whose
        // ChatInfo carries the peer id and the nick as chat name.
        assertTrue(Phone.screen(profile).contains("ID: " + ERIN));
        tapText(profile, "Send Message");
        Activity chat = Phone.next(profile);
        assertTrue(chat instanceof ChatActivity);
        ChatInfo info = (ChatInfo) chat.getIntent().getSerializableExtra("chatInfo");
        assertEquals(ERIN, info.getId());
        assertEquals("Erin", info.getChatName());
    }

    @Test
    public void deleteFriendFromProfileGoesToMain() throws Exception {
        befriend(CAROL, ERIN);
        ChatTest.carol();
        Activity profile = profile(ERIN);
        // Deleting returns to MainActivity, and a freshly opened friend list no longer has the
        // row.
        tapText(profile, "Delete Friend");
        assertTrue(Phone.next(profile) instanceof MainActivity);
        Activity friends = Phone.open(new Intent(Phone.app(), MyFriendActivity.class));
        assertEquals(-1, rowOf(contacts(friends), "Erin"));
    }

    // ---- jobs 95-97: MyFriendActivity ----

    @Test
    public void myFriendsListedAndOpenNameCard() throws Exception {
        befriend(CAROL, DAVE);
        ChatTest.carol();
        Activity friends = Phone.open(new Intent(Phone.app(), MyFriendActivity.class));
        // The same activity is titled my_friends here. A row tap starts NameCardActivity with the
        // peer id under "tid".
        assertEquals(Phone.app().getString(R.string.my_friends), ((TextView) Phone.view(friends, "title_tv")).getText().toString());
        tapRow(contacts(friends), "Dave");
        Intent card = shadowOf(friends).getNextStartedActivity();
        assertEquals(NameCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(DAVE, card.getStringExtra("tid"));
    }

    @Test
    public void deleteTickedFriendsAndTheirConversations() throws Exception {
        befriend(CAROL, DAVE);
        befriend(CAROL, ERIN);
        ChatTest.carol();
        ChatTest.say(DAVE, CAROL, "soon not a friend");
        Activity friends = Phone.open(new Intent(Phone.app(), MyFriendActivity.class));
        // right_iv is tapped once before ticking the row and once after, which deletes the ticked
        // friend. The untouched friend stays.
        Phone.tap(friends, "right_iv");
        tapRow(contacts(friends), "Dave");
        Phone.tap(friends, "right_iv");
        ListView list = contacts(friends);
        assertEquals(-1, rowOf(list, "Dave"));
        assertTrue(rowOf(list, "Erin") >= 0);
        // The deleted friend's conversation must also be gone from the IM conversation list.
        for (TIMConversation c : TIMManager.getInstance().getConversationList()) assertFalse(DAVE.equals(c.getPeer()));
    }

    @Test
    public void chooseFriendAsRechargeRecipient() throws Exception {
        befriend(CAROL, ERIN);
        ChatTest.carol();
        Activity recharge = Phone.open(new Intent(Phone.app(), RechargeCoinActivity.class));
        // radio_02 is selected before friends_choose_tv is tapped, and the tap starts the chooser
        // for a result.
        Phone.tap(recharge, "radio_02");
        Phone.tap(recharge, "friends_choose_tv");
        // peek leaves the started intent queued, so Phone.next can still open the chooser. The
        // kept intent is what receiveResult matches below.
        Intent pick = shadowOf(recharge).peekNextStartedActivityForResult().intent;
        Activity chooser = Phone.next(recharge);
        assertEquals(Phone.app().getString(R.string.choose_friend), ((TextView) Phone.view(chooser, "title_tv")).getText().toString());
        tapRow(contacts(chooser), "Erin");
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Robolectric does not deliver the result by itself, so the chooser's result intent is fed
        // back to the recharge screen, which must then show the chosen nick.
        shadowOf(recharge).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("Erin", ((TextView) Phone.view(recharge, "friends_choose_tv")).getText().toString());
    }
}
