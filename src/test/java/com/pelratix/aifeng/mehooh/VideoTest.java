/*
 * Opens the player the way search does and checks what it plays. play searches for a key, taps the
 * first tile and keeps the player screen in a field. video(i) reads the list the player got in its
 * "videoList" extra, and playing() reads the URL of the video view that VideoViewManager holds as
 * current, through reflection on its private fields; comparing the two shows which item plays
 * after swipeUp. The VIP1 daily count lives in the shared preferences "today" and "video", which
 * the test writes before playing. Videos made with publish are deleted in finally blocks.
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

import androidx.viewpager.widget.ViewPager;

import com.dueeeke.videoplayer.player.VideoViewManager;
import com.pelratix.aifeng.mehooh.bean.HomeVideo;
import com.pelratix.aifeng.mehooh.ui.MyVideoActivity;
import com.pelratix.aifeng.mehooh.ui.SearchActivity;
import com.pelratix.aifeng.mehooh.utils.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** TikTok2Activity: swiping through videos, the VIP1 daily limit while swiping, paging (jobs 32-34). */
@RunWith(RobolectricTestRunner.class)
public class VideoTest extends PhoneUser {
    /**
     * Set by play, or directly in nonVipSwipingOwnVideosIsAskedToBecomeVip; video and swipeUp read
     * it.
     */
    private Activity player;

    /** Searches the titles for key and opens the player on the first tile, as SearchActivity does. */
    private void play(String key) throws Exception {
        Activity search = Phone.open(new Intent(Phone.app(), SearchActivity.class));
        EditText box = Phone.view(search, "search_et");
        box.setText(key);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GridView grid = Phone.view(search, "listview");
        // Waits for at least one tile; with key "n" that is any title containing an n.
        Phone.waitFor(() -> grid.getChildCount() > 0);
        click(grid.getChildAt(0));
        player = Phone.next(search);
    }

    /** The video at this place of the list the player was opened with. */
    @SuppressWarnings("unchecked")
    private HomeVideo video(int i) {
        // Unchecked cast: the extra holds a serializable List of HomeVideo, and i indexes that
        // list.
        return ((List<HomeVideo>) player.getIntent().getSerializableExtra("videoList")).get(i);
    }

    private static String playing() throws Exception {
        // Reads the private "current" field of the shared manager, then that view's private "url";
        // String.valueOf turns a null url into "null".
        Field current = VideoViewManager.class.getDeclaredField("current");
        current.setAccessible(true);
        Object view = current.get(VideoViewManager.instance());
        Field url = view.getClass().getDeclaredField("url");
        url.setAccessible(true);
        return String.valueOf(url.get(view));
    }

    /** Frank publishes a video for the test (deleted again at its end); gives its id. */
    private static String publish(String title) throws Throwable {
        // 10006 is frank's id; the video has an empty cover and URL, and its id is the first match
        // for the title, so the title needs to be unique among frank's videos.
        post("video/pubVideo.cs", "{\"userid\":\"10006\",\"title\":\"" + title + "\",\"videocover\":\"\",\"videourl\":\"\"}");
        return post("video/getlist.cs", "{\"userid\":\"10006\",\"title\":\"" + title + "\"}")
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString();
    }

    private void swipeUp() {
        ViewPager pager = Phone.view(player, "vvp");
        // The drag goes up by 60% of the pager height, enough to move to the next page.
        drag(pager, 0, -pager.getHeight() * 0.6f);
    }

    @Test
    public void vip2SwipesToTheNextVideo() throws Exception {
        MineSteps.buyVip("alice@mehooh.test", "alice123", 2);
        Phone.signIn("alice@mehooh.test", "alice123");
        play("n");
        assertEquals(video(0).getVideourl(), playing());
        swipeUp();
        assertEquals(video(1).getVideourl(), playing());
    }

    @Test
    public void vip1SwipeStopsAtTheDailyLimit() throws Exception {
        MineSteps.buyVip("dave@mehooh.test", "dave1234", 1);
        Phone.signIn("dave@mehooh.test", "dave1234");
        // Stamping today's date as yyyy-MM-dd makes the "video" list count as today's; "a1" stands
        // for one video already watched.
        Tool.setStringShared(Phone.app(), "today", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        Tool.setStringShared(Phone.app(), "video", "a1");
        play("n");
        swipeUp();
        assertEquals(video(1).getVideourl(), playing());
        // The swipe adds the new video's id after a comma, so "a1" becomes "a1,<id>".
        assertEquals("a1," + video(1).getId(), Tool.getStringShared(Phone.app(), "video"));

        // With six ids stored, the next swipe hits the limit: a dialog shows and video 1 keeps
        // playing.
        Tool.setStringShared(Phone.app(), "video", "a1,a2,a3,a4,a5,a6");
        swipeUp();
        assertTrue(dialog().startsWith("You have watched today's 6 videos"));
        assertEquals(video(1).getVideourl(), playing());
        // Yes opens the VIP upgrade screen; no then closes the player.
        answer(true);
        assertEquals("UpdateVipActivity", screenOf(started(player)));
        answer(false);
        assertTrue(player.isFinishing());
    }

    @Test
    public void nonVipSwipingOwnVideosIsAskedToBecomeVip() throws Throwable {
        Phone.signIn("frank@mehooh.test", "frank123");
        String id = publish("Night walk");
        try {
            Activity mine = Phone.open(new Intent(Phone.app(), MyVideoActivity.class));
            GridView grid = Phone.view(mine, "grid_view");
            // More than two children means the publish cell plus at least two videos; child 1 is
            // the first video.
            Phone.waitFor(() -> grid.getChildCount() > 2);
            click(grid.getChildAt(1));
            player = Phone.next(mine);
            swipeUp();
            assertEquals("Videos are for VIP members. Become a VIP?", dialog());
            answer(true);
            assertEquals("UpdateVipActivity", screenOf(started(player)));
        } finally {
            post("video/delVideo.cs", "{\"id\":\"" + id + "\"}");
        }
    }

    @Test
    public void pullUpEndsWithNoMoreAndPullDownReloads() throws Throwable {
        MineSteps.buyVip("alice@mehooh.test", "alice123", 2);
        Phone.signIn("alice@mehooh.test", "alice123");
        play("coffee");
        View refresh = Phone.view(player, "refresh");
        // Keeps pulling up until the "No more data" toast shows, for at most 5 seconds.
        Phone.waitFor(() -> {
            drag(refresh, 0, -400);
            return "No more data".equals(Phone.toast());
        }, 5000);
        assertEquals("No more data", Phone.toast());
        ViewPager pager = Phone.view(player, "vvp");
        // The pull-down reload must add exactly the new "Coffee beans" video, which the "coffee"
        // key also matches.
        int before = pager.getAdapter().getCount();
        String id = publish("Coffee beans");
        try {
            drag(refresh, 0, 400);
            Phone.waitFor(() -> pager.getAdapter().getCount() == before + 1);
            assertEquals(before + 1, pager.getAdapter().getCount());
        } finally {
            post("video/delVideo.cs", "{\"id\":\"" + id + "\"}");
        }
    }
}
