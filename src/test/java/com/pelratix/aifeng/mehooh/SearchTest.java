/*
 * Drives the search screen as a user would. Every test calls open() first, which signs in and
 * keeps the opened screen in the search field that find and tile work on. find types a key and
 * fires the keyboard search action; tile waits until a grid row with the given title appears and
 * returns it. Playing goes through PeopleKit's click, started, screenOf, dialog and answer
 * helpers. Alice is made VIP level 2 before the tests that play, while frank stays without VIP.
 */
package com.pelratix.aifeng.mehooh;

import static com.pelratix.aifeng.mehooh.PeopleKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.pelratix.aifeng.mehooh.bean.UserBean;
import com.pelratix.aifeng.mehooh.ui.SearchActivity;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SearchActivity: video search by title, its mistakes and the VIP gate on playing (jobs 28-31). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends PhoneUser {
    /**
     * Set by open; find, tile and the started() checks all read it, so open must run first in each
     * test.
     */
    private Activity search;

    private void open(String email, String password) throws Exception {
        Phone.signIn(email, password);
        search = Phone.open(new Intent(Phone.app(), SearchActivity.class));
    }

    /**
     * IME_ACTION_SEARCH reaches the screen's editor-action listener just as the keyboard's search
     * key would; Phone.idle then lets the queued main-thread work run.
     */
    private void find(String key) {
        EditText box = Phone.view(search, "search_et");
        box.setText(key);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Phone.idle();
    }

    /**
     * row is called once inside the wait, until the title shows up, and once more to return the
     * view.
     */
    private View tile(String title) {
        GridView grid = Phone.view(search, "listview");
        Phone.waitFor(() -> row(grid, title) != null);
        return row(grid, title);
    }

    @Test
    public void searchByTitleFillsGridOrShowsNothingFound() throws Exception {
        open("frank@mehooh.test", "frank123");
        // "COFFEE" must find "Morning coffee", so the title match ignores case.
        find("COFFEE");
        assertTrue(tile("Morning coffee") != null);
        find("no such title");
        Phone.waitFor(() -> Phone.view(search, "null_layout").isShown());
        assertTrue(Phone.view(search, "null_layout").isShown());
    }

    @Test
    public void emptySearchIsRefused() throws Exception {
        open("frank@mehooh.test", "frank123");
        find("");
        assertEquals("Please enter a search term", Phone.toast());
        // A 400-pixel downward drag on the refresh view, a pull-to-refresh with an empty key, gets
        // the same refusal toast instead of a reload.
        drag(Phone.view(search, "refresh"), 0, 400);
        assertEquals("Please enter a search term", Phone.toast());
    }

    @Test
    public void vipPlaysFoundVideo() throws Exception {
        MineSteps.buyVip("alice@mehooh.test", "alice123", 2);
        open("alice@mehooh.test", "alice123");
        find("trail");
        click(tile("Mountain trail"));
        Intent play = started(search);
        assertEquals("TikTok2Activity", screenOf(play));
        // The player gets type 2 and the search key as extras.
        assertEquals(2, play.getIntExtra("type", 0));
        assertEquals("trail", play.getStringExtra("search"));
    }

    @Test
    public void emptySearchKeepsTheShownResultsKeyForPlaying() throws Exception {
        MineSteps.buyVip("alice@mehooh.test", "alice123", 2);
        open("alice@mehooh.test", "alice123");
        find("trail");
        tile("Mountain trail");
        // The empty search is refused but the "trail" results stay on the grid, and playing one
        // still passes "trail" rather than the empty text.
        find("");
        click(tile("Mountain trail"));
        assertEquals("trail", started(search).getStringExtra("search"));
    }

    @Test
    public void nonVipOrLoggedOutCannotPlay() throws Exception {
        open("frank@mehooh.test", "frank123");
        find("trail");
        click(tile("Mountain trail"));
        assertEquals("Videos are for VIP members. Become a VIP?", dialog());
        answer(true);
        assertEquals("UpdateVipActivity", screenOf(started(search)));
        // Dropping the UserBean table removes the stored login, so the next tap on the tile gets
        // the log-in toast instead of the VIP dialog.
        SqlUtil.db.dropTable(UserBean.class);
        click(tile("Mountain trail"));
        assertEquals("Please log in first", Phone.toast());
    }

    @Test
    public void authorAvatarOpensProfile() throws Exception {
        open("frank@mehooh.test", "frank123");
        find("trail");
        // The avatar inside the tile, not the tile itself, is clicked; it opens the author's name
        // card with id 10002.
        click(tile("Mountain trail").findViewById(Phone.id("avatar_iv")));
        Intent card = started(search);
        assertEquals("NameCardActivity", screenOf(card));
        assertEquals("10002", card.getStringExtra("id"));
    }
}
