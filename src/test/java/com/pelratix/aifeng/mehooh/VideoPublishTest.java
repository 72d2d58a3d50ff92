/*
 * Covers the my-videos grid and the publish form. myVideos opens the grid from the mine tab and
 * waits until it shows more than its first cell. Position 0 is a publish cell whose HomeVideo has
 * a null id and no play button, and real videos start at 1, which is why indexOf results are
 * checked to be above 0. Publishing taps that cell, fills the form through MineSteps, commits,
 * waits for the form to finish and returns its result to the grid with MineSteps.back. Videos
 * posted straight to the backend through PeopleKit.post are deleted again in a finally block.
 */
package com.pelratix.aifeng.mehooh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonElement;
import com.pelratix.aifeng.mehooh.bean.HomeVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPublishTest extends PhoneUser {

    private static Activity myVideos() throws Exception {
        Activity videos = MineSteps.fromMine("my_video_layout");
        GridView grid = Phone.view(videos, "grid_view");
        // More than one child means at least one video has been laid out after the publish cell.
        Phone.waitFor(() -> grid.getChildCount() > 1);
        return videos;
    }

    /**
     * Scans adapter items, not child views, so rows that are not laid out are found too; the title
     * must match exactly, null items are skipped, and -1 means not found.
     */
    private static int indexOf(GridView grid, String title) {
        for (int i = 0; i < grid.getCount(); i++) {
            HomeVideo v = (HomeVideo) grid.getItemAtPosition(i);
            if (v != null && title.equals(v.getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /** Fills the publish form: the name, a picked cover and a recorded video. */
    private static void fill(Activity pub, String name) throws Exception {
        Phone.type(pub, "video_name_et", name);
        Phone.tap(pub, "cover_iv");
        MineSteps.pickImages(pub, 1);
        Phone.tap(pub, "video_iv");
        MineSteps.record(pub);
    }

    @Test
    public void myGamesOpensItsPage() throws Exception {
        Activity games = MineSteps.fromMine("my_game_layout");
        assertEquals("MyGameActivity", games.getClass().getSimpleName());
        assertFalse(games.isFinishing());
    }

    @Test
    public void myVideosStartWithThePublishCell() throws Exception {
        GridView grid = Phone.view(myVideos(), "grid_view");
        assertNull(((HomeVideo) grid.getItemAtPosition(0)).getId());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(Phone.id("play_btn")).getVisibility());
        assertTrue(indexOf(grid, "Mountain trail") > 0);
    }

    @Test
    public void tappingMyVideoPlaysItInThePlayer() throws Exception {
        Activity videos = myVideos();
        GridView grid = Phone.view(videos, "grid_view");
        int i = indexOf(grid, "Mountain trail");
        // getChildAt takes the adapter position i as a child index, which only matches while the
        // grid is scrolled to the top.
        grid.getChildAt(i).performClick();
        Intent play = shadowOf(videos).getNextStartedActivity();
        assertEquals("com.pelratix.aifeng.mehooh.ui.TikTok2Activity", play.getComponent().getClassName());
        // The player gets type 1 from this grid, where search passes 2; index is the grid position
        // with the publish cell counted, and userId is the owner's id 10002.
        assertEquals(1, play.getIntExtra("type", 0));
        assertEquals(i, play.getIntExtra("index", -1));
        assertEquals("10002", play.getStringExtra("userId"));
    }

    @Test
    public void publishAVideoThenDeleteIt() throws Exception {
        Activity videos = myVideos();
        GridView grid = Phone.view(videos, "grid_view");
        grid.getChildAt(0).performClick();
        // peek leaves the Intent queued so Phone.next can still open the form, while request is
        // kept for MineSteps.back to answer.
        Intent request = shadowOf(videos).peekNextStartedActivity();
        Activity pub = Phone.next(videos);
        fill(pub, "Lake sunset");
        assertEquals(View.VISIBLE, Phone.view(pub, "video_cover_iv").getVisibility());
        Phone.tap(pub, "commit_btn");
        // The 30-second limit covers the cover and video uploads, which come before the post.
        Phone.waitFor(pub::isFinishing, 30000);
        MineSteps.back(videos, pub, request);
        Phone.waitFor(() -> indexOf(grid, "Lake sunset") > 0);
        int i = indexOf(grid, "Lake sunset");
        assertTrue(((HomeVideo) grid.getItemAtPosition(i)).getVideourl().endsWith(".mp4"));

        // right_tv is tapped before the row's delete_iv is clicked; the video must then leave the
        // grid.
        Phone.tap(videos, "right_tv");
        grid.getChildAt(i).findViewById(Phone.id("delete_iv")).performClick();
        Phone.waitFor(() -> indexOf(grid, "Lake sunset") < 0);
        assertEquals(-1, indexOf(grid, "Lake sunset"));
    }

    @Test
    public void newCoverAfterAFailedPublishKeepsTheUploadedVideo() throws Exception {
        Activity videos = myVideos();
        ((GridView) Phone.view(videos, "grid_view")).getChildAt(0).performClick();
        Activity pub = Phone.next(videos);
        fill(pub, "Harbour lights");
        // networkOff returns the earlier network state, which networkOn puts back.
        NetworkInfo net = LoginTest.networkOff();
        Phone.tap(pub, "commit_btn"); // cover and video upload, the post can't go out
        // Any activity started by the form is taken as the sign that the failed attempt has ended.
        Phone.waitFor(() -> shadowOf(pub).getNextStartedActivity() != null, 30000);
        LoginTest.networkOn(net);
        // Only a new cover is picked before the second commit; the form must still finish without
        // the video being recorded again.
        Phone.tap(pub, "cover_iv");
        MineSteps.pickImages(pub, 1);
        Phone.tap(pub, "commit_btn");
        Phone.waitFor(pub::isFinishing, 30000);
        assertTrue(pub.isFinishing());
    }

    @Test
    public void incompleteVideoFormIsRefused() throws Exception {
        Activity videos = myVideos();
        ((GridView) Phone.view(videos, "grid_view")).getChildAt(0).performClick();
        Activity pub = Phone.next(videos);
        Phone.tap(pub, "commit_btn");
        // Missing fields are reported one at a time: name first, then cover, then video, and the
        // form stays open.
        assertEquals(pub.getString(R.string.no_video_name), Phone.toast());
        Phone.type(pub, "video_name_et", "Untitled");
        Phone.tap(pub, "commit_btn");
        assertEquals(pub.getString(R.string.please_choose_cover), Phone.toast());
        Phone.tap(pub, "cover_iv");
        MineSteps.pickImages(pub, 1);
        Phone.tap(pub, "commit_btn");
        assertEquals(pub.getString(R.string.please_choose_video), Phone.toast());
        assertFalse(pub.isFinishing());
    }

    @Test
    public void loadMoreTriedOfflineAsksForThatPageAgain() throws Throwable {
        // Ten extra "Clip" videos for user 10002 give the grid a later page to load when pulled
        // up.
        for (int i = 0; i < 10; i++) {
            PeopleKit.post("video/pubVideo.cs", "{\"userid\":\"10002\",\"title\":\"Clip\",\"videocover\":\"\",\"videourl\":\"\"}");
        }
        try {
            Activity videos = myVideos();
            GridView grid = Phone.view(videos, "grid_view");
            View refresh = Phone.view(videos, "refresh");
            NetworkInfo online = LoginTest.networkOff();
            // Keeps pulling up 400 pixels with the network off until the screen starts some
            // activity, the sign that the failed load was reported; the attempt is capped at 5
            // seconds.
            Phone.waitFor(() -> {
                PeopleKit.drag(refresh, 0, -400);
                return shadowOf(videos).getNextStartedActivity() != null;
            }, 5000);
            LoginTest.networkOn(online);
            // Back online, one more pull up has to load the page again, and the grid must then
            // contain "Mountain trail".
            PeopleKit.drag(refresh, 0, -400);
            Phone.waitFor(() -> indexOf(grid, "Mountain trail") > 0);
            assertTrue(indexOf(grid, "Mountain trail") > 0);
        } finally {
            // Lists up to 20 of user 10002's "Clip" videos and deletes each one by id, which
            // covers the ten posted above even if the test failed.
            for (JsonElement v : PeopleKit.post("video/getlist.cs", "{\"userid\":\"10002\",\"title\":\"Clip\",\"pageSize\":20}").getAsJsonObject("data").getAsJsonArray("list")) {
                PeopleKit.post("video/delVideo.cs", "{\"id\":\"" + v.getAsJsonObject().get("id").getAsString() + "\"}");
            }
        }
    }
}
