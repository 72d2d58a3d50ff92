/*
 * Covers the Home tab: the meet list with paging and nick search, and the discover video grid,
 * whose playback depends on VIP level. home() fills main, home and list and waits for the first
 * rows; discover() switches the same RecyclerView to videos. The video test shows the daily limit
 * kept in shared preferences under "today" (a yyyy-MM-dd date) and "video" (a comma-separated list
 * of watched ids). Clicking a card with a stored user appends the video's id, or restarts the list
 * when the stored date is not today.
 */
package com.pelratix.aifeng.mehooh;

import static com.pelratix.aifeng.mehooh.PeopleKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelratix.aifeng.mehooh.bean.UserBean;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;
import com.pelratix.aifeng.mehooh.utils.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Home tab: the meet list and the discover video grid with its VIP gates (jobs 22-27). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends PhoneUser {
    private Activity main;
    private View home;
    private RecyclerView list;

    /**
     * Waits for either of two nicks because the meet list shows only the opposite sex, so one of
     * them appears depending on who signed in.
     */
    private void home(String email, String password) throws Exception {
        main = Phone.signIn(email, password);
        home = frag(main, "home");
        list = home.findViewById(Phone.id("recycleview"));
        Phone.waitFor(() -> text(list, "Dave") != null || text(list, "Alice") != null);
    }

    /**
     * rb_2 inside the fragment switches to discover; the wait ends once the given title appears in
     * the list.
     */
    private void discover(String title) {
        click(home.findViewById(Phone.id("rb_2")));
        Phone.waitFor(() -> text(list, title) != null);
    }

    private View card(String title) {
        // Clicks go to card_view inside the row, not to the row itself.
        return row(list, title).findViewById(Phone.id("card_view"));
    }

    @Test
    public void meetListShowsOthersAndEndsWithNoMore() throws Exception {
        home("frank@mehooh.test", "frank123");
        assertTrue(text(list, "Alice") != null && text(list, "Carol") != null);
        assertNull(text(list, "Frank"));
        // The first upward drag on the refresh layout loads the remaining pages until the list
        // cannot scroll further. The second drag gets the "No more data" toast.
        View refresh = home.findViewById(Phone.id("refresh"));
        drag(refresh, 0, -400);
        assertTrue(!list.canScrollVertically(1));
        drag(refresh, 0, -400);
        assertEquals("No more data", Phone.toast());
    }

    @Test
    public void meetSearchByNickReplacesList() throws Exception {
        home("frank@mehooh.test", "frank123");
        // search_et is found from the activity and search_tv from the fragment. Searching "car"
        // must replace the list with matching nicks only.
        Phone.type(main, "search_et", "car");
        click(home.findViewById(Phone.id("search_tv")));
        Phone.waitFor(() -> text(list, "Alice") == null);
        assertTrue(text(list, "Carol") != null);
        assertNull(text(list, "Dave"));
    }

    @Test
    public void discoverShowsVideosOfTheOtherSex() throws Exception {
        home("frank@mehooh.test", "frank123");
        discover("Morning coffee");
        assertTrue(text(list, "Painting a sunset") != null);
        assertNull(text(list, "Street photos"));
    }

    @Test
    public void vip2WatchesAVideo() throws Exception {
        // At VIP level 2 a card opens TikTok2Activity directly, with a non-empty videoList extra.
        MineSteps.buyVip("alice@mehooh.test", "alice123", 2);
        home("alice@mehooh.test", "alice123");
        discover("Mountain trail");
        click(card("Mountain trail"));
        Intent play = started(main);
        assertEquals("TikTok2Activity", screenOf(play));
        assertTrue(play.getSerializableExtra("videoList").toString().length() > 0);
    }

    @Test
    public void videoGatesFollowVipLevel() throws Exception {
        home("frank@mehooh.test", "frank123");
        discover("Morning coffee");
        click(card("Morning coffee"));
        // With no VIP the card asks to upgrade, and yes starts UpdateVipActivity.
        assertEquals("Videos are for VIP members. Become a VIP?", dialog());
        answer(true);
        assertEquals("UpdateVipActivity", screenOf(started(main)));

        MineSteps.buyVip("dave@mehooh.test", "dave1234", 1);
        home("dave@mehooh.test", "dave1234");
        discover("Morning coffee");
        // With VIP level 1 and six ids already logged for today, the card gives the "watched
        // today's 6 videos" dialog; answering no starts nothing.
        Tool.setStringShared(main, "today", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        Tool.setStringShared(main, "video", "a1,a2,a3,a4,a5,a6");
        click(card("Morning coffee"));
        assertTrue(dialog().startsWith("You have watched today's 6 videos"));
        answer(false);
        assertNull(shadowOf(main).getNextStartedActivity());

        // With two ids logged today, playback is allowed and the clicked video's id is appended,
        // giving "a1,a2,v000101".
        Tool.setStringShared(main, "video", "a1,a2");
        click(card("Morning coffee"));
        assertEquals("TikTok2Activity", screenOf(started(main)));
        assertEquals("a1,a2,v000101", Tool.getStringShared(main, "video"));

        // An old date resets the log, so only the clicked video's id v000103 remains.
        Tool.setStringShared(main, "today", "2000-01-01");
        click(card("Painting a sunset"));
        assertEquals("TikTok2Activity", screenOf(started(main)));
        assertEquals("v000103", Tool.getStringShared(main, "video"));

        // Without a stored user, a card click gives a log-in toast instead.
        SqlUtil.db.dropTable(UserBean.class);
        click(card("Morning coffee"));
        assertEquals("Please log in first", Phone.toast());
    }

    @Test
    public void videoAuthorAvatarOpensProfile() throws Exception {
        home("frank@mehooh.test", "frank123");
        discover("Reading corner");
        // The avatar inside a card opens NameCardActivity with the author's id.
        click(card("Reading corner").findViewById(Phone.id("avatar_iv")));
        Intent card = started(main);
        assertEquals("NameCardActivity", screenOf(card));
        assertEquals("10005", card.getStringExtra("id"));
    }

    @Test
    public void searchIconOpensVideoSearch() throws Exception {
        home("frank@mehooh.test", "frank123");
        discover("Morning coffee");
        // search_iv on the discover view starts SearchActivity.
        click(home.findViewById(Phone.id("search_iv")));
        assertEquals("SearchActivity", screenOf(started(main)));
    }
}
