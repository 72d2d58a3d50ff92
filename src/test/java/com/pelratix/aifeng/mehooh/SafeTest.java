/*
 * Exercises the safety-settings area of the app under Robolectric: the safety menu, password
 * change and its validation toasts, the terms and about screens, cache clearing, the inert
 * add-group entry and the feedback form. Each test first signs a seeded account in through Phone,
 * then reaches a screen either through the mine tab or by starting the activity directly with an
 * Intent; safe() and modify() bundle the direct routes. Results are read from the latest toast,
 * the next started activity or the text of a view found by its resource name. The one test that
 * changes a password puts the old one back in a finally block, so later sign-ins with it still
 * work.
 */
package com.pelratix.aifeng.mehooh;

import static com.pelratix.aifeng.mehooh.LoginTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.format.Formatter;

import androidx.fragment.app.FragmentActivity;

import com.pelratix.aifeng.mehooh.ui.AboutUsActivity;
import com.pelratix.aifeng.mehooh.ui.FeedBackActivity;
import com.pelratix.aifeng.mehooh.ui.MainActivity;
import com.pelratix.aifeng.mehooh.ui.ModifyPassWordActivity;
import com.pelratix.aifeng.mehooh.ui.MySafeActivity;
import com.pelratix.aifeng.mehooh.ui.TextShowActivity;
import com.pelratix.aifeng.mehooh.utils.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SafeTest extends PhoneUser {
    /**
     * Only changePasswordThenLogInWithIt changes a password, and only for this account; every
     * other test signs in as bob, whose password stays bob12345.
     */
    private static final String DAVE = "dave@mehooh.test";

    /**
     * Signs bob in before starting MySafeActivity directly, skipping the mine-tab route that
     * safetyMenuOpensChangePassword covers.
     */
    private static Activity safe() throws Exception {
        Phone.signIn("bob@mehooh.test", "bob12345");
        return Phone.open(new Intent(Phone.app(), MySafeActivity.class));
    }

    /**
     * Opens a new password screen and submits once; the returned activity is kept so that, after a
     * refused input, retype can submit again on the same screen.
     */
    private static Activity modify(String old, String pwd, String sure) {
        Activity m = Phone.open(new Intent(Phone.app(), ModifyPassWordActivity.class));
        retype(m, old, pwd, sure);
        return m;
    }

    /**
     * Each call overwrites all three fields before tapping sure_btn, so one screen can be walked
     * through a series of bad inputs without text left over from the previous try.
     */
    private static void retype(Activity m, String old, String pwd, String sure) {
        Phone.type(m, "old_password_et", old);
        Phone.type(m, "new_password_et", pwd);
        Phone.type(m, "sure_password_et", sure);
        Phone.tap(m, "sure_btn");
    }

    /**
     * The named view must be a TextView or a subclass of it, or the cast throws
     * ClassCastException.
     */
    private static String text(Activity a, String name) {
        return ((android.widget.TextView) Phone.view(a, name)).getText().toString();
    }

    @Test
    public void safetyMenuOpensChangePassword() throws Exception {
        // The cast needs the signed-in screen to be a FragmentActivity, because MineTest.mine
        // reads the mine tab from it.
        FragmentActivity main = (FragmentActivity) Phone.signIn("bob@mehooh.test", "bob12345");
        MineTest.tap(MineTest.mine(main), "my_safe_layout");
        Activity safe = Phone.next(main);
        assertTrue(safe instanceof MySafeActivity);
        Phone.tap(safe, "modify_password_layout");
        assertTrue(Phone.next(safe) instanceof ModifyPassWordActivity);
    }

    @Test
    public void changePasswordThenLogInWithIt() throws Exception {
        Phone.signIn(DAVE, "dave1234");
        try {
            Activity m = modify("dave1234", "dave5678", "dave5678");
            // The change goes to the backend before the screen closes, so the test waits for
            // finishing and only then reads the success toast.
            Phone.waitFor(m::isFinishing);
            assertEquals("password changed", Phone.toast());
            // Asserts only that the stored "password" preference is not the new password as typed;
            // any other value, null included, passes.
            assertNotEquals("dave5678", Tool.getStringShared(Phone.app(), "password"));
            assertTrue(Phone.signIn(DAVE, "dave5678") instanceof MainActivity);
        } finally {
            Activity back = modify("dave5678", "dave1234", "dave1234");
            Phone.waitFor(back::isFinishing);
        }
    }

    @Test
    public void changePasswordMistakesAreToldAndKeepTheScreen() throws Exception {
        Phone.signIn("bob@mehooh.test", "bob12345");
        // One field is wrong per step: empty old, empty new, empty confirmation, a 17-character
        // new password (too long), a 5-character one "abc12" (too short), eight letters with no
        // digit (format error) and a mismatched confirmation; "abc123" at 6 characters gets past
        // the length checks.
        Activity m = modify("", "abc123", "abc123");
        assertEquals(str(R.string.old_password_empty_hint), Phone.toast());
        retype(m, "bob12345", "", "abc123");
        assertEquals(str(R.string.new_password_empty_hint), Phone.toast());
        retype(m, "bob12345", "abc123", "");
        assertEquals(str(R.string.sure_password_empty_hint), Phone.toast());
        retype(m, "bob12345", "abcdefgh123456789", "abcdefgh123456789");
        assertEquals(str(R.string.new_password_too_long_hint), Phone.toast());
        retype(m, "bob12345", "abc12", "abc12");
        assertEquals(str(R.string.new_password_too_short_hint), Phone.toast());
        retype(m, "bob12345", "abcdefgh", "abcdefgh");
        assertEquals(str(R.string.new_password_error_hint), Phone.toast());
        retype(m, "bob12345", "abc123", "abc124");
        assertEquals(str(R.string.new_password_unsame_hint), Phone.toast());
        // A wrong old password passes every local check and is refused by the backend, so its
        // toast comes later and has to be waited for.
        retype(m, "wrong999", "abc123", "abc123");
        Phone.waitFor(() -> "the old password is wrong".equals(Phone.toast()));
        assertEquals("the old password is wrong", Phone.toast());
        // With the network off, valid input gets the no-network toast, and the screen is still
        // open after all of the attempts above.
        LoginTest.networkOff();
        retype(m, "bob12345", "abc123", "abc123");
        assertEquals(str(R.string.no_net_hint), Phone.toast());
        assertFalse(m.isFinishing());
    }

    @Test
    public void termsOfUseShowTheirText() throws Exception {
        Activity safe = safe();
        Phone.tap(safe, "use_terms_layout");
        Activity terms = Phone.next(safe);
        assertTrue(terms instanceof TextShowActivity);
        assertEquals(str(R.string.use_terms), text(terms, "title_tv"));
        assertEquals(str(R.string.use_terms_content), text(terms, "text_view"));
    }

    @Test
    public void aboutUsShowsVersion() throws Exception {
        Activity safe = safe();
        Phone.tap(safe, "about_us_layout");
        Activity about = Phone.next(safe);
        assertTrue(about instanceof AboutUsActivity);
        assertEquals(str(R.string.about_us), text(about, "title_tv"));
        // Reads the installed versionName; the about screen only has to contain it, so extra text
        // around the version still passes.
        String version = Phone.app().getPackageManager().getPackageInfo(Phone.app().getPackageName(), 0).versionName;
        assertTrue(text(about, "version_tv").contains(version));
    }

    @Test
    public void clearCacheEmptiesItAndShowsNewSize() throws Exception {
        // Writes 5000 zero bytes into the app cache directory so the storage label shows a
        // non-zero size before clearing.
        File junk = new File(Phone.app().getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[5000]);
        }
        Activity safe = safe();
        // Formats 0 through the same Formatter the label is compared against, so the check holds
        // whatever unit text the locale uses.
        String zero = Formatter.formatFileSize(Phone.app(), 0);
        assertNotEquals(zero, text(safe, "storage_tv"));
        Phone.tap(safe, "clear_storage_layout");
        // The file is gone right after the tap, while the success toast is waited for afterwards.
        assertFalse(junk.exists());
        Phone.waitFor(() -> str(R.string.clear_success).equals(Phone.toast()));
        assertEquals(str(R.string.clear_success), Phone.toast());
        assertEquals(zero, text(safe, "storage_tv"));
    }

    @Test
    public void addGroupDoesNothing() throws Exception {
        Activity safe = safe();
        // The toast before the tap is remembered; "does nothing" then means the same latest toast,
        // no started activity and the screen still open.
        String before = Phone.toast();
        Phone.tap(safe, "add_group_layout");
        assertNull(shadowOf(safe).getNextStartedActivity());
        assertEquals(before, Phone.toast());
        assertFalse(safe.isFinishing());
    }

    @Test
    public void feedbackIsSentAndScreenCloses() throws Exception {
        FragmentActivity main = (FragmentActivity) Phone.signIn("bob@mehooh.test", "bob12345");
        MineTest.tap(MineTest.mine(main), "feed_back_layout");
        Activity fb = Phone.next(main);
        assertTrue(fb instanceof FeedBackActivity);
        Phone.type(fb, "edit", "The encounter deck is great");
        Phone.tap(fb, "commit_btn");
        Phone.waitFor(fb::isFinishing);
        assertTrue(fb.isFinishing());
        assertEquals("thanks for your feedback", Phone.toast());
    }

    @Test
    public void feedbackMistakesAreTold() throws Exception {
        Phone.signIn("bob@mehooh.test", "bob12345");
        Activity fb = Phone.open(new Intent(Phone.app(), FeedBackActivity.class));
        Phone.tap(fb, "commit_btn");
        assertEquals(str(R.string.feed_back_hint), Phone.toast());
        // 201 characters trip the too_more_byte toast, while an empty form gets feed_back_hint;
        // neither submission closes the screen.
        Phone.type(fb, "edit", "x".repeat(201));
        Phone.tap(fb, "commit_btn");
        assertEquals(str(R.string.too_more_byte), Phone.toast());
        assertFalse(fb.isFinishing());
    }
}
