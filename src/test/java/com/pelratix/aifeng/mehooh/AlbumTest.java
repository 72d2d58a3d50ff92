/*
 * Robolectric tests for the album screens, each run against a signed-in session: another user's
 * album list, opening a free album, unlocking a paid one with gold, the personal photos grid, and
 * adding or deleting photos in one's own album. The helpers albums, myAlbum and photos each open a
 * screen and store it and its grid in the shared fields screen and grid. Later taps,
 * started-intent checks and reflection reads all work on those fields, so a test must call one of
 * these helpers before using them. myAlbum creates the album and its photos through server posts
 * before the screen opens, so the grid starts with them already in place.
 */
package com.pelratix.aifeng.mehooh;

import static com.pelratix.aifeng.mehooh.PeopleKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.pelratix.aifeng.mehooh.ui.PeopleAlbumActivity;
import com.pelratix.aifeng.mehooh.ui.PersonalPhotosActivity;
import com.pelratix.aifeng.mehooh.ui.PhotosListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Albums: another user's albums, buying a paid one, photos in my own album (jobs 86-88, 131-134). */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest extends PhoneUser {
    /**
     * The activity most recently opened by a helper; each helper call replaces it, together with
     * grid.
     */
    private Activity screen;
    private GridView grid;

    /**
     * Signs in, opens the album list for userId, then waits until the grid has drawn at least one
     * cell, so that later row lookups by title have children to search.
     */
    private void albums(String email, String password, String userId) throws Exception {
        Phone.signIn(email, password);
        screen = Phone.open(new Intent(Phone.app(), PeopleAlbumActivity.class).putExtra("userId", userId));
        grid = Phone.view(screen, "grid_view");
        Phone.waitFor(() -> grid.getChildCount() > 0);
    }

    /** Opens one of my albums as MyGallaryActivity does (no userId); gives the new album's id. */
    private String myAlbum(String... photos) throws Throwable {
        Phone.signIn("frank@mehooh.test", "frank123");
        // The server's reply carries the new album's id under data.id; each photo URL given is
        // then attached to that album by its own post.
        String id = post("album/add.cs", "{\"userid\":\"10006\",\"name\":\"Street\",\"isPublic\":\"1\"}").getAsJsonObject("data").get("id").getAsString();
        for (String p : photos) {
            post("album/addphoto.cs", "{\"userid\":\"10006\",\"albumid\":\"" + id + "\",\"photourl\":\"" + p + "\"}");
        }
        // Waits for one cell more than the photo count: with no photos exactly one cell, with one
        // seeded photo two. The extra cell sits at index 0, which addPhotoPickedFromGallery taps
        // to start picking; a seeded photo is then at index 1.
        photos(new Intent(Phone.app(), PhotosListActivity.class).putExtra("id", id).putExtra("name", "Street"), photos.length + 1);
        return id;
    }

    /**
     * Waits for an exact cell count rather than a nonzero one, so a later count assertion is never
     * met by a half-loaded grid.
     */
    private void photos(Intent intent, int cells) {
        screen = Phone.open(intent);
        grid = Phone.view(screen, "grid_view");
        Phone.waitFor(() -> grid.getChildCount() == cells);
    }

    /**
     * Only VISIBLE counts as shown; GONE and INVISIBLE both read as hidden. If the row has no view
     * with that id, findViewById returns null and the call throws.
     */
    private boolean shows(View row, String name) {
        return row.findViewById(Phone.id(name)).getVisibility() == View.VISIBLE;
    }

    @Test
    public void othersAlbumsShowPaidOnesLockedAndBlurred() throws Exception {
        albums("frank@mehooh.test", "frank123", "10001");
        // Rows are found by album title; the free one must show neither the lock nor the blur, and
        // the paid one must show both.
        View free = row(grid, "Daily life"), paid = row(grid, "Private");
        assertTrue(!shows(free, "lock_iv") && !shows(free, "blur_view"));
        assertTrue(shows(paid, "lock_iv") && shows(paid, "blur_view"));
    }

    @Test
    public void freeAlbumOpensItsPhotosToView() throws Exception {
        albums("frank@mehooh.test", "frank123", "10001");
        click(row(grid, "Daily life"));
        // started gives the intent the tap launched; it is then opened directly, and the album
        // with id 301 must draw 3 cells.
        Intent open = started(screen);
        assertEquals("301", open.getStringExtra("id"));
        photos(open, 3);
        // right_iv, which deletePhotoFromMyAlbum taps in its own album, is GONE when viewing
        // another user's album.
        assertEquals(View.GONE, Phone.view(screen, "right_iv").getVisibility());
    }

    @Test
    public void buyPaidAlbumWithGoldOrBeRefused() throws Throwable {
        // Gold is bought first so the account can afford the unlock, and the balance is read
        // before and after. For example, 120 before the purchase must leave 70 after the 50-coin
        // price.
        MineSteps.buyGold("frank@mehooh.test", "frank123");
        int gold = gold("10006");
        albums("frank@mehooh.test", "frank123", "10002");
        click(row(grid, "Secret"));
        Phone.waitFor(() -> !dialog().isEmpty());
        assertEquals("Unlock this private album for 50 coins?", dialog());
        answer(true);
        Intent open = started(screen);
        assertEquals("Payment successful", Phone.toast());
        assertEquals("304", open.getStringExtra("id"));
        assertEquals(gold - 50, gold("10006"));

        // A second account tries another paid album; waitFor polls until the refusal toast
        // appears, because the server's answer arrives asynchronously.
        albums("erin@mehooh.test", "erin1234", "10003");
        click(row(grid, "Studio"));
        Phone.waitFor(() -> !dialog().isEmpty());
        answer(true);
        Phone.waitFor(() -> "insufficient gold".equals(Phone.toast()));
        assertEquals("insufficient gold", Phone.toast());
    }

    @Test
    public void personalPhotosShowsTenBlankCells() throws Exception {
        Phone.signIn("frank@mehooh.test", "frank123");
        screen = Phone.open(new Intent(Phone.app(), PersonalPhotosActivity.class));
        // Checks the adapter's count, not the drawn children, so all 10 cells count even when
        // fewer are laid out.
        Phone.waitFor(() -> ((GridView) Phone.view(screen, "grid_view")).getAdapter().getCount() == 10);
        assertEquals(10, ((GridView) Phone.view(screen, "grid_view")).getAdapter().getCount());
    }

    @Test
    public void personalPhotosPullDownReloadsTheSameTen() throws Exception {
        Phone.signIn("frank@mehooh.test", "frank123");
        screen = Phone.open(new Intent(Phone.app(), PersonalPhotosActivity.class));
        GridView cells = Phone.view(screen, "grid_view");
        // A one-element array lets the anonymous observer change the counter, because captured
        // locals must be effectively final.
        int[] reloads = {0};
        cells.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloads[0]++;
            }
        });
        // A 400-pixel downward drag on the refresh view must notify the adapter at least once,
        // while the count stays at 10.
        drag(Phone.view(screen, "refresh"), 0, 400);
        assertTrue(reloads[0] > 0);
        assertEquals(10, cells.getAdapter().getCount());
    }

    @Test
    public void addPhotoPickedFromGallery() throws Throwable {
        myAlbum();
        Phone.settle(1000); // a moment on the screen, as a person takes: its upload token arrives
        Intent request = null;
        // Up to six rounds. The first taps the add cell; while the next started intent is
        // something other than the content picker, all permissions are granted and the queue is
        // peeked again. The loop stops as soon as a GET_CONTENT intent is seen.
        for (int i = 0; i < 6 && (request == null || !Intent.ACTION_GET_CONTENT.equals(request.getAction())); i++) {
            if (request != null) {
                Phone.allowAll(screen);
            } else {
                click(grid.getChildAt(0));
            }
            request = shadowOf(screen).peekNextStartedActivity();
        }
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // Builds an 8x8 PNG in memory and registers it under a content URI, so the activity can
        // read it through the ContentResolver as though it came from the gallery.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(Phone.app().getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        // Returns the picked URI as the picker's RESULT_OK answer to the exact request intent that
        // was started.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(image));
        Phone.waitFor(() -> grid.getChildCount() == 2);
        assertEquals("upload successful", Phone.toast());
        // Reads the activity's private cover field by reflection. It must be an https URL whose
        // path is under /mehooh/ and whose file name contains IMG_.
        String url = ReflectionHelpers.getField(screen, "cover");
        assertTrue(url, url.matches("https://[^/]+/mehooh/[^/]*IMG_[^/]*"));
    }

    @Test
    public void deletePhotoFromMyAlbum() throws Throwable {
        // One seeded photo gives two cells: the add cell at index 0 and the photo at index 1.
        myAlbum("http://x/seed/photo-401.png");
        click(Phone.view(screen, "right_iv"));
        click(grid.getChildAt(1).findViewById(Phone.id("delete_iv")));
        Phone.waitFor(() -> grid.getChildCount() == 1);
        assertEquals("deleted successfully", Phone.toast());
    }

    @Test
    public void photoOpensFullScreenAtIt() throws Exception {
        Phone.signIn("frank@mehooh.test", "frank123");
        // Opens album 301 of user 10001 directly, with its userId extra, and expects 3 cells.
        photos(new Intent(Phone.app(), PhotosListActivity.class).putExtra("id", "301").putExtra("name", "Daily life").putExtra("userId", "10001"), 3);
        click(grid.getChildAt(1));
        // Phone.next gives the activity the tap launched; its pager must hold all 3 photos and
        // start at the tapped index 1.
        ViewPager pages = Phone.view(Phone.next(screen), "view_pager");
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
    }
}
