/*
 * Robolectric tests for the Moments tab (rb_4) and its publish screen: feed order, posting text
 * with picked pictures or a recorded video, removing media, recovery after a missing upload token
 * or a lost post, upload failure, blank text and the own-moments list. openPublish keeps the
 * intent that Main started so that publish can hand the publish screen's result back through
 * MineSteps.back. The new trend is then read from the feed fragment tagged "dynamic". Picture
 * picking and video capture are answered through MineSteps.pickImages and MineSteps.record.
 */
package com.pelratix.aifeng.mehooh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.pelratix.aifeng.mehooh.bean.Trend;
import com.pelratix.aifeng.mehooh.ui.PublishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MomentsTest extends PhoneUser {

    private static ListView feed(Activity main) {
        // The fragment is looked up on each call, so the feed is always read from the current
        // view.
        View v = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("dynamic").getView();
        return v.findViewById(Phone.id("listview"));
    }

    /** Moments tab → publish: gives the publish screen and the request the tab made. */
    private static Activity openPublish(Activity main, Intent[] request) {
        Phone.tap(main, "publish_tv");
        // Peeked, not taken, so Phone.next can still open the screen and the intent stays usable
        // as the request for MineSteps.back.
        request[0] = shadowOf(main).peekNextStartedActivity();
        return Phone.next(main);
    }

    /** Publishes, waits for the screen to close with result 1 and hands it to the feed; gives the feed's newest trend. */
    private static Trend publish(Activity main, Activity pub, Intent request, String text) {
        Phone.type(pub, "content_edit", text);
        Phone.tap(pub, "publish");
        // Up to 30 s for uploads and posting. The screen must end with result code 1 before its
        // result is handed to the feed.
        Phone.waitFor(pub::isFinishing, 30000);
        assertEquals(1, shadowOf(pub).getResultCode());
        MineSteps.back(main, pub, request);
        // The feed reloads asynchronously, so this waits until item 0 carries the posted text.
        Phone.waitFor(() -> text.equals(((Trend) feed(main).getItemAtPosition(0)).getContent()));
        return (Trend) feed(main).getItemAtPosition(0);
    }

    @Test
    public void momentsTabShowsTheFeedNewestFirstWithPictures() throws Exception {
        Activity main = MineSteps.mainTab("bob@mehooh.test", "bob12345", "rb_4");
        Phone.waitFor(() -> feed(main).getCount() >= 3);
        java.util.List<String> contents = new java.util.ArrayList<>();
        for (int i = 0; i < feed(main).getCount(); i++) {
            contents.add(((Trend) feed(main).getItemAtPosition(i)).getContent());
        }
        // The list is passed as the failure message. The check that "New canvas" comes before the
        // older text is what proves newest-first order.
        assertTrue(contents.toString(), contents.indexOf("New canvas") >= 0
                && contents.indexOf("New canvas") < contents.indexOf("First day in the new flat"));
        assertTrue(Phone.screen(main).contains("Bob"));
    }

    @Test
    public void publishTextWithTwoPicturesShowsAtTopOfFeed() throws Exception {
        Activity main = MineSteps.mainTab("bob@mehooh.test", "bob12345", "rb_4");
        Intent[] request = new Intent[1];
        Activity pub = openPublish(main, request);
        Phone.tap(pub, "xiangce");
        MineSteps.pickImages(pub, 2);
        // Two picked pictures give three grid entries, one more than were picked.
        assertEquals(3, ((GridView) Phone.view(pub, "grid_view")).getAdapter().getCount());
        Trend t = publish(main, pub, request[0], "Two pictures from the lake");
        // The trend stores its images joined by commas, so two pictures split into two parts.
        assertEquals(2, t.getImgs().split(",").length);
        assertTrue(Phone.screen(main).contains("Two pictures from the lake"));
    }

    @Test
    public void publishWithRecordedVideoShowsCoverAndPostsTheVideo() throws Exception {
        Activity main = MineSteps.mainTab("bob@mehooh.test", "bob12345", "rb_4");
        Intent[] request = new Intent[1];
        Activity pub = openPublish(main, request);
        Phone.tap(pub, "take_photo");
        MineSteps.record(pub);
        // A recorded video shows the video area and hides the add area.
        assertEquals(View.VISIBLE, Phone.view(pub, "video_layout").getVisibility());
        assertEquals(View.GONE, Phone.view(pub, "add_layout").getVisibility());
        Trend t = publish(main, pub, request[0], "A clip from the trail");
        // A video post stores a single .mp4 path with no comma.
        assertTrue(t.getImgs(), t.getImgs().endsWith(".mp4") && !t.getImgs().contains(","));
    }

    @Test
    public void removingPicturesAndTheVideoBringsBackTheAddArea() throws Exception {
        Activity main = MineSteps.mainTab("bob@mehooh.test", "bob12345", "rb_4");
        Activity pub = openPublish(main, new Intent[1]);
        Phone.tap(pub, "xiangce");
        MineSteps.pickImages(pub, 2);
        GridView grid = Phone.view(pub, "grid_view");
        // Each delete hits child 0. The count drops from 3 to 2, and the second delete hides the
        // grid and restores the add area.
        grid.getChildAt(0).findViewById(Phone.id("delete_iv")).performClick();
        Phone.idle();
        assertEquals(2, grid.getAdapter().getCount());
        grid.getChildAt(0).findViewById(Phone.id("delete_iv")).performClick();
        Phone.idle();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, Phone.view(pub, "add_layout").getVisibility());

        Phone.tap(pub, "take_photo");
        MineSteps.record(pub);
        assertEquals(View.VISIBLE, Phone.view(pub, "video_layout").getVisibility());
        // Deleting the video also restores the add area, after which a text-only post must still
        // close the screen.
        Phone.press(Phone.view(pub, "video_layout").findViewById(Phone.id("delete_iv")));
        Phone.idle();
        assertEquals(View.GONE, Phone.view(pub, "video_layout").getVisibility());
        assertEquals(View.VISIBLE, Phone.view(pub, "add_layout").getVisibility());
        Phone.type(pub, "content_edit", "Only words in the end");
        Phone.tap(pub, "publish");
        Phone.waitFor(pub::isFinishing);
        assertTrue(pub.isFinishing());
    }

    @Test
    public void publishAfterAMissingTokenOrALostPostStartsOver() throws Exception {
        Activity main = MineSteps.mainTab("bob@mehooh.test", "bob12345", "rb_4");
        Intent[] request = new Intent[1];
        // The network is off while the publish screen opens, so its token fetch fails. The first
        // publish then toasts token_null.
        NetworkInfo net = LoginTest.networkOff();
        Activity pub = openPublish(main, request); // its upload token can't be fetched
        LoginTest.networkOn(net);
        Phone.tap(pub, "xiangce");
        MineSteps.pickImages(pub, 1);
        Phone.type(pub, "content_edit", "Lake at dawn");
        Phone.tap(pub, "publish");
        assertEquals(pub.getString(R.string.token_null), Phone.toast());
        Phone.quiet();
        // Old starts are cleared so that the wait below only sees an activity started by this
        // second attempt.
        shadowOf(pub).clearNextStartedActivities();
        LoginTest.networkOff();
        Phone.tap(pub, "publish"); // the picture uploads, the post can't go out
        Phone.waitFor(() -> shadowOf(pub).getNextStartedActivity() != null);
        LoginTest.networkOn(net);
        // With the network back, a full publish must post exactly one picture.
        Trend t = publish(main, pub, request[0], "Lake at dawn");
        assertEquals(1, t.getImgs().split(",").length);
    }

    @Test
    public void failedUploadIsToldAndClosesTheLoadingDialog() throws Exception {
        Activity main = MineSteps.mainTab("bob@mehooh.test", "bob12345", "rb_4");
        PublishActivity pub = (PublishActivity) openPublish(main, new Intent[1]);
        Phone.tap(pub, "xiangce");
        MineSteps.pickImages(pub, 1);
        // Deletes the copied picture files before sending. The upload must then toast
        // ali_http_error and dismiss loadingDialog.
        for (File f : new File(pub.getFilesDir(), "Gallery/Pictures").listFiles()) {
            f.delete(); // the picture is gone before it is sent
        }
        Phone.quiet();
        Phone.type(pub, "content_edit", "Gone");
        Phone.tap(pub, "publish");
        Phone.waitFor(() -> pub.getString(R.string.ali_http_error).equals(Phone.toast()));
        assertEquals(pub.getString(R.string.ali_http_error), Phone.toast());
        assertFalse(pub.loadingDialog.isShowing());
    }

    @Test
    public void publishWithBlankTextIsRefused() throws Exception {
        Activity main = MineSteps.mainTab("bob@mehooh.test", "bob12345", "rb_4");
        Activity pub = openPublish(main, new Intent[1]);
        // Whitespace-only text is refused with a toast, and the screen stays open.
        Phone.type(pub, "content_edit", "   ");
        Phone.tap(pub, "publish");
        assertEquals(pub.getString(R.string.please_input_content), Phone.toast());
        assertFalse(pub.isFinishing());
    }

    @Test
    public void myMomentsShowOnlyMyTrendsUnderMyNick() throws Exception {
        // Opens my moments from the Me tab with the default account from MineSteps. Every trend's
        // nick must match the title text. One known text must show, another must not, and
        // title_layout stays hidden.
        Activity mine = MineSteps.fromMine("my_dynamic_layout");
        assertEquals("MyDynamicActivity", mine.getClass().getSimpleName());
        ListView list = Phone.view(mine, "listview");
        Phone.waitFor(() -> list.getCount() > 0 && list.getItemAtPosition(0) instanceof Trend); // not the no-data row shown before the answer
        for (int i = 0; i < list.getCount(); i++) {
            assertEquals(MineSteps.text(mine, "title_tv"), ((Trend) list.getItemAtPosition(i)).getNick());
        }
        String screen = Phone.screen(mine);
        assertTrue(screen, screen.contains("Anyone up for a hike this weekend?") && !screen.contains("New canvas"));
        assertEquals(View.GONE, Phone.view(mine, "title_layout").getVisibility());
    }
}
