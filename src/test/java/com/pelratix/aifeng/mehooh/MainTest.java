/*
 * Covers MainActivity as a whole: tab switching, surviving stop/restart and recreation, the
 * notification-settings prompt, a compulsory update dialog, and shutdown by a backend switch. Tabs
 * are checked through fragment tags in the support FragmentManager. Tests that change backend
 * state through BackendServer put it back in finally blocks. The shutdown test installs a
 * SecurityManager that catches System.exit, so the exit status can be checked without stopping the
 * test JVM.
 */
package com.pelratix.aifeng.mehooh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelratix.aifeng.mehooh.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;

import mehooh.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest extends PhoneUser {
    /**
     * Fragment tags in radio order: rb_N belongs to TABS[N - 1].
     */
    private static final String[] TABS = {"home", "encounter", "message", "dynamic", "mine"};

    private static Activity reopenMain() {
        return Phone.open(new Intent(Phone.app(), MainActivity.class));
    }

    @Test
    public void tabsShowTheirScreens() throws Exception {
        FragmentActivity main = (FragmentActivity) Phone.signIn("bob@mehooh.test", "bob12345");
        // The order 2, 3, 4, 5, 1 moves to every tab from a different one and ends on home. After
        // each click only the matching tag may be visible; the tag is the assertion message.
        for (int tab : new int[]{2, 3, 4, 5, 1}) {
            Phone.view(main, "radiogroup").findViewById(Phone.id("rb_" + tab)).performClick();
            Phone.idle();
            for (int i = 0; i < TABS.length; i++) {
                androidx.fragment.app.Fragment f = main.getSupportFragmentManager().findFragmentByTag(TABS[i]);
                assertEquals(TABS[i], i == tab - 1, f != null && f.isVisible());
            }
        }
    }

    @Test
    public void homeKeyAndBackKeepsMainWithItsTabs() throws Exception {
        Phone.signIn("bob@mehooh.test", "bob12345");
        // A second MainActivity is driven through its controller. pause, stop and
        // saveInstanceState stand for the home key; restart and resume stand for returning. Home
        // must still be visible and the tabs must still switch.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Phone.idle();
        main.pause().stop().saveInstanceState(new Bundle());
        Phone.idle();
        main.restart().resume();
        Phone.idle();
        assertFalse(main.get().isFinishing());
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("home").isVisible());
        Phone.view(main.get(), "radiogroup").findViewById(Phone.id("rb_3")).performClick();
        Phone.idle();
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("message").isVisible());
    }

    @Test
    public void recreatedMainKeepsOneScreenPerTab() throws Exception {
        Phone.signIn("bob@mehooh.test", "bob12345");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Phone.idle();
        // After recreation exactly one fragment may carry the "home" tag, so the restored fragment
        // is not duplicated by a new one.
        main.recreate();
        Phone.idle();
        assertEquals(1, main.get().getSupportFragmentManager().getFragments().stream().filter(f -> "home".equals(f.getTag())).count());
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("home").isVisible());
    }

    @Test
    public void notificationsOffAsksToOpenTheirSettings() throws Exception {
        Phone.signIn("bob@mehooh.test", "bob12345");
        // Reads OP_POST_NOTIFICATION by reflection and sets it to MODE_IGNORED for this app's uid
        // and package, so notifications count as off when main reopens.
        int op = AppOpsManager.class.getDeclaredField("OP_POST_NOTIFICATION").getInt(null);
        shadowOf((AppOpsManager) Phone.app().getSystemService(Context.APP_OPS_SERVICE))
                .setMode(op, Phone.app().getApplicationInfo().uid, Phone.app().getPackageName(), AppOpsManager.MODE_IGNORED);
        Activity main = reopenMain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请打开本应用的全部消息通知，以免漏掉重要消息。", shadowOf(dialog).getMessage().toString());
        // The positive button must start ACTION_APP_NOTIFICATION_SETTINGS for this package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(Phone.app().getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    private static String texts(View v) {
        // Walks the tree depth-first and adds each TextView's text followed by "|". For example, a
        // group holding TextViews "A" and "B" gives "A|B|". The walk lets a test search the whole
        // dialog regardless of layout.
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    @Test
    public void compulsoryUpdateShowsDialogThatCannotBePutOff() throws Exception {
        Phone.startServer();
        // The backend reports 9.9.9 as a compulsory version. The finally block clears it so later
        // tests see no update.
        BackendServer.setVersion("9.9.9", true);
        try {
            Activity main = Phone.signIn("bob@mehooh.test", "bob12345");
            Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertTrue(texts(dialog.getWindow().getDecorView()).contains("9.9.9"));
            // The dialog cannot be cancelled and shows no negative button. Its positive button
            // opens the APK URL under the server base with ACTION_VIEW.
            assertFalse(shadowOf(dialog).isCancelable());
            assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent download = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals(Phone.server + "/mehooh-9.9.9.apk", download.getDataString());
        } finally {
            BackendServer.setVersion(null, false);
        }
    }

    @Test
    public void switchOffClosesTheApp() throws Exception {
        Activity main = Phone.signIn("bob@mehooh.test", "bob12345");
        // Lets startup requests finish before the switch is turned off.
        Phone.settle(300);
        assertFalse(main.isFinishing());
        // A one-element array, so the anonymous SecurityManager can record the exit status; -1
        // means no exit yet.
        int[] exit = {-1};
        BackendServer.setSwitch("ecgvlog", false);
        // Every permission check passes, but exit records the status and throws, so the test JVM
        // keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Activity again = reopenMain();
            // The reopened main must call exit with status 0 and be finishing.
            Phone.waitFor(() -> exit[0] == 0);
            assertEquals(0, exit[0]);
            assertTrue(again.isFinishing());
        } finally {
            // Removes the manager and turns the switch back on even on failure, so other tests run
            // normally.
            System.setSecurityManager(null);
            BackendServer.setSwitch("ecgvlog", true);
        }
    }
}
