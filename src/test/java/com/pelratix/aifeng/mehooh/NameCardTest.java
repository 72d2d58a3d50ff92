/*
 * Robolectric tests that sign in as a seeded user, open NameCardActivity for another user's id,
 * and check the profile fields and where each link on the card leads. Every test goes through
 * card(), which signs in fresh and waits for the profile answer before anything is read. Most
 * links are checked by the Intent the card asks for, through started() and screenOf(), without
 * opening that screen. The photo viewer is the exception: Phone.next opens it so its pager can be
 * inspected. The @After inherited from PhoneUser waits for the HTTP requests still running, so
 * their answers land in the test that sent them.
 */
package com.pelratix.aifeng.mehooh;

import static com.pelratix.aifeng.mehooh.PeopleKit.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pelratix.aifeng.mehooh.ui.NameCardActivity;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NameCardActivity: another user's profile and its links (jobs 122-128). */
@RunWith(RobolectricTestRunner.class)
public class NameCardTest extends PhoneUser {
    /**
     * Card under test, replaced by each card() call; shown() and the assertions read their views
     * from it.
     */
    private Activity card;

    /**
     * Phone.signIn drops the local user table and logs in again, so one test can call this several
     * times to switch user; the id extra chooses whose card opens.
     */
    private void card(String email, String password, String id) throws Exception {
        Phone.signIn(email, password);
        card = Phone.open(new Intent(Phone.app(), NameCardActivity.class).putExtra("id", id));
        // The moments title gains its "(count)" only once the profile answer is shown; if it never
        // does, waitFor gives up after 15 s and the checks below fail on the old text.
        Phone.waitFor(() -> ((TextView) Phone.view(card, "dynamic_title_tv")).getText().toString().contains("("));
    }

    /**
     * Text of the named TextView on the current card; a view id missing from the layout ends in a
     * NullPointerException.
     */
    private String shown(String name) {
        return ((TextView) Phone.view(card, name)).getText().toString();
    }

    @Test
    public void profileShowsFieldsAndMomentPhotos() throws Exception {
        card("frank@mehooh.test", "frank123", "10001");
        assertEquals("Alice", shown("name_tv"));
        assertEquals("London", shown("area_tv"));
        assertEquals("ID: 80010001", shown("id_tv"));
        assertEquals("Moments(1)", shown("dynamic_title_tv"));
        // One child per photo of the shown moment, so two photos give two children.
        assertEquals(2, ((ViewGroup) Phone.view(card, "dynamic_photo_layout")).getChildCount());
    }

    @Test
    public void textOnlyMomentShowsNoPhoto() throws Exception {
        card("frank@mehooh.test", "frank123", "10002");
        assertEquals("Moments(1)", shown("dynamic_title_tv"));
        assertEquals(0, ((ViewGroup) Phone.view(card, "dynamic_photo_layout")).getChildCount());
    }

    @Test
    public void momentPhotoOpensFullScreenAtIt() throws Exception {
        card("frank@mehooh.test", "frank123", "10001");
        // Child 1 is the second photo, so the viewer should open on page 1 of 2.
        click(((ViewGroup) Phone.view(card, "dynamic_photo_layout")).getChildAt(1));
        Activity pager = Phone.next(card);
        ViewPager pages = Phone.view(pager, "view_pager");
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
    }

    @Test
    public void momentsTitleOpensTheirMoments() throws Exception {
        card("frank@mehooh.test", "frank123", "10001");
        click(Phone.view(card, "dynamic_title_layout"));
        // The Moments intent is only inspected, never opened, so its extras can be compared with
        // the card's user.
        Intent moments = started(card);
        assertEquals("MyDynamicActivity", screenOf(moments));
        assertEquals("10001", moments.getStringExtra("userId"));
        assertEquals("Alice", moments.getStringExtra("name"));
    }

    @Test
    public void addFriendAsksThenAcceptsBack() throws Exception {
        // Frank never gets an add button on 10006's card, but does get one on 10005's card, which
        // answers with the first toast.
        card("frank@mehooh.test", "frank123", "10006");
        assertEquals(View.GONE, Phone.view(card, "add_friend_btn").getVisibility());
        card("frank@mehooh.test", "frank123", "10005");
        click(Phone.view(card, "add_friend_btn"));
        assertEquals("等待好友审核同意", Phone.toast());
        // Erin taps add on 10006's card and gets the second toast; when her card for 10006 is
        // reopened the button is gone.
        card("erin@mehooh.test", "erin1234", "10006");
        click(Phone.view(card, "add_friend_btn"));
        assertEquals("成功", Phone.toast());
        card("erin@mehooh.test", "erin1234", "10006");
        assertEquals(View.GONE, Phone.view(card, "add_friend_btn").getVisibility());
    }

    @Test
    public void chatNeedsVip() throws Exception {
        card("frank@mehooh.test", "frank123", "10001");
        click(Phone.view(card, "chat_ll"));
        // Frank is not a VIP, so tapping chat asks about becoming one; answering yes leads to the
        // VIP screen.
        assertEquals("Only VIP members can start a chat. Become a VIP?", dialog());
        answer(true);
        assertEquals("UpdateVipActivity", screenOf(started(card)));

        // Once alice has bought VIP through MineSteps.buyVip, chat opens ChatActivity directly for
        // 10002.
        MineSteps.buyVip("alice@mehooh.test", "alice123", 2);
        card("alice@mehooh.test", "alice123", "10002");
        click(Phone.view(card, "chat_ll"));
        Intent chat = started(card);
        assertEquals("ChatActivity", screenOf(chat));
        // The chat and gift extras carry the IM id, which is "u" followed by the user id, e.g.
        // 10002 gives "u10002".
        assertEquals("u10002", ((ChatInfo) chat.getSerializableExtra("chatInfo")).getId());
    }

    @Test
    public void albumsAndGiftLinksOpenTheirScreens() throws Exception {
        card("frank@mehooh.test", "frank123", "10001");
        click(Phone.view(card, "personal_photo_ll"));
        Intent albums = started(card);
        assertEquals("PeopleAlbumActivity", screenOf(albums));
        assertEquals("10001", albums.getStringExtra("userId"));
        click(Phone.view(card, "gift_ll"));
        Intent gifts = started(card);
        assertEquals("SendGiftActivity", screenOf(gifts));
        assertEquals("u10001", gifts.getStringExtra("id"));
    }
}
