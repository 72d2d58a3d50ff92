/*
 * Robolectric tests of the Mine section's visitor, album and gift screens, driven through the
 * Phone and MineSteps helpers. Each test opens a screen through MineSteps.fromMine, given the id
 * of a counter on the Mine page, or starts MyGallaryActivity directly. It then polls with
 * Phone.waitFor until the list or grid shows the expected cell, which cell finds by the text in a
 * given view. The assertions check where a click leads, lock icons on paid albums, the hidden add
 * button in another user's gallery, album creation, and gift counts.
 */
package com.pelratix.aifeng.mehooh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelratix.aifeng.mehooh.ui.MyGallaryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlbumMineTest extends PhoneUser {

    /** The laid-out cell of a list or grid whose `textId` shows `text`, or null. */
    static View cell(AdapterView<?> list, String textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(Phone.id(textId));
            if (t != null && t.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void relayout(View v) {
        // Measures and lays out at a fixed 1080 by 4000 px, so the grid creates child views for
        // many rows, including a newly added item.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    @Test
    public void visitorsListShowsWhoSawMeAndOpensTheirCard() throws Exception {
        Activity visitors = MineSteps.fromMine("visitor_num_tv");
        AdapterView<?> list = Phone.view(visitors, "listview");
        // Waits until the data has loaded and the visitor's row appears. The click must then start
        // NameCardActivity with that visitor's id in the "id" extra.
        Phone.waitFor(() -> cell(list, "nick_tv", "Carol") != null);
        cell(list, "nick_tv", "Carol").performClick();
        Intent card = shadowOf(visitors).getNextStartedActivity();
        assertEquals("com.pelratix.aifeng.mehooh.ui.NameCardActivity", card.getComponent().getClassName());
        assertEquals("10003", card.getStringExtra("id"));
    }

    @Test
    public void myAlbumsShowALockOnPaidOnes() throws Exception {
        Activity albums = MineSteps.fromMine("photo_num_tv");
        AdapterView<?> grid = Phone.view(albums, "grid_view");
        Phone.waitFor(() -> cell(grid, "name_tv", "Secret") != null);
        // Paid albums show lock_iv, and free ones hide it with GONE.
        assertEquals(View.VISIBLE, cell(grid, "name_tv", "Secret").findViewById(Phone.id("lock_iv")).getVisibility());
        assertEquals(View.GONE, cell(grid, "name_tv", "Travel").findViewById(Phone.id("lock_iv")).getVisibility());
    }

    @Test
    public void galleryOpenedForAnotherUserShowsTheirAlbumsWithoutAdd() throws Exception {
        // Signs in as a second account, so the gallery of user 10001 belongs to someone else; the
        // add button right_iv must then be GONE.
        Phone.signIn("bob@mehooh.test", "bob12345");
        Activity albums = Phone.open(new Intent(Phone.app(), MyGallaryActivity.class).putExtra("userId", "10001"));
        AdapterView<?> grid = Phone.view(albums, "grid_view");
        Phone.waitFor(() -> cell(grid, "name_tv", "Daily life") != null);
        assertNotNull(cell(grid, "name_tv", "Daily life"));
        assertEquals(View.GONE, Phone.view(albums, "right_iv").getVisibility());
    }

    @Test
    public void createAPaidAlbumAndSeeItInTheGrid() throws Exception {
        Activity albums = MineSteps.fromMine("photo_num_tv");
        Phone.tap(albums, "right_iv");
        // peek leaves the intent queued for Phone.next, and the same intent is later passed to
        // MineSteps.back.
        Intent request = shadowOf(albums).peekNextStartedActivity();
        Activity add = Phone.next(albums);
        // Committing with an empty name must show the album_name_hint text as a toast.
        Phone.tap(add, "commit_btn");
        assertEquals(add.getString(R.string.album_name_hint), Phone.toast());
        Phone.type(add, "name_et", "Summer 2026");
        Phone.tap(add, "paid_rb");
        Phone.tap(add, "commit_btn");
        // A valid commit must make the add screen finish itself before control returns to the
        // album grid.
        Phone.waitFor(add::isFinishing);
        MineSteps.back(albums, add, request);
        AdapterView<?> grid = Phone.view(albums, "grid_view");
        Phone.waitFor(() -> {
            // Lays the window out again on every poll, so the grid rebuilds its children from the
            // refreshed adapter.
            relayout(albums.getWindow().getDecorView());
            return cell(grid, "name_tv", "Summer 2026") != null;
        });
        View cell = cell(grid, "name_tv", "Summer 2026");
        // Phone.screen(albums) supplies the failure message, which is used only when the cell is
        // missing.
        assertNotNull(Phone.screen(albums), cell);
        assertEquals(View.VISIBLE, cell.findViewById(Phone.id("lock_iv")).getVisibility());
    }

    @Test
    public void myGiftsShowEachGiftWithItsCount() throws Exception {
        Activity gifts = MineSteps.fromMine("gift_num_tv");
        ViewGroup grid = Phone.view(gifts, "grid_view");
        Phone.waitFor(() -> grid.getChildCount() > 0);
        String count = ((TextView) grid.getChildAt(0).findViewById(Phone.id("gift_num_tv"))).getText().toString();
        // A count must read as X followed by a positive number with no leading zero: "X3" passes
        // and "X0" fails.
        assertTrue(count, count.matches("X[1-9][0-9]*"));
    }
}
