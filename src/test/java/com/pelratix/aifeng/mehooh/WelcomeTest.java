/*
 * Checks app start and the welcome screen: folders and IM made ready at start, screens rebuilt
 * after process death or rotation, permission prompts asked one at a time, the refusal dialog, the
 * skip button, and automatic login with a stored account. answer() stands in for the system
 * permission dialog: it takes the prompt Intent the welcome screen started, grants its permissions
 * to the app when allowing, and returns the result with the platform's request-permission extras.
 * freshLaunch starts the backend and drops the stored user, so the welcome screen routes to login.
 */
package com.pelratix.aifeng.mehooh;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.pelratix.aifeng.mehooh.bean.UserBean;
import com.pelratix.aifeng.mehooh.ui.LoginActivity;
import com.pelratix.aifeng.mehooh.ui.MainActivity;
import com.pelratix.aifeng.mehooh.ui.MySafeActivity;
import com.pelratix.aifeng.mehooh.ui.WelcomeActivity;
import com.pelratix.aifeng.mehooh.utils.Constants;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest extends PhoneUser {
    /**
     * The order the prompts are expected in; permissionPromptsComeInTurnThenRouteAfterDelay checks
     * it one by one.
     */
    private static final String[] ALL = {WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, CAMERA, READ_PHONE_STATE};

    /** Answers the next system permission prompt as a person does; gives the permission it asked for. */
    static String answer(Activity a, boolean allow) {
        // The prompt shows up as a started activity carrying the permission names; granting before
        // the result is sent keeps checkSelfPermission in line with the answer.
        Intent prompt = shadowOf(a).getNextStartedActivity();
        String[] names = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (allow) shadowOf(Phone.app()).grantPermissions(names);
        // One result per name, all granted or all denied.
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        shadowOf(a).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        Phone.idle();
        // Returns the first name asked for, so the prompt must carry at least one.
        return names[0];
    }

    private static Activity freshLaunch() throws Exception {
        Phone.startServer();
        SqlUtil.db.dropTable(UserBean.class);
        return Phone.launch();
    }

    @Test
    public void appStartMakesFoldersAndReadiesIm() throws Exception {
        Phone.startServer();
        assertTrue(Phone.app() instanceof App);
        assertTrue(new File(Constants.IMAGE_PATH).isDirectory());
        assertTrue(new File(Constants.EMOJ_PATH).isDirectory());
        assertTrue(Phone.signIn("bob@mehooh.test", "bob12345") instanceof MainActivity);
        assertEquals("u10002", TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void screenRestoredAfterProcessKillReopensMain() {
        // Creating with a non-null Bundle acts like a restore after the process was killed; the
        // screen must send the app to MainActivity.
        Robolectric.buildActivity(MySafeActivity.class).create(new Bundle());
        Intent started = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void rotatedScreenOpensNothingAndKeepsImInForeground() {
        // Earlier starts and logs are cleared, so only what recreate does is checked: nothing
        // started, and no "enter background" line under the App log tag.
        ActivityController<MySafeActivity> safe = Robolectric.buildActivity(MySafeActivity.class).setup();
        shadowOf(Phone.app()).clearNextStartedActivities();
        ShadowLog.clear();
        safe.recreate();
        Phone.idle();
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("App").stream().noneMatch(l -> l.msg.contains("enter background")));
    }

    @Test
    public void permissionPromptsComeInTurnThenRouteAfterDelay() throws Exception {
        Activity welcome = freshLaunch();
        for (String p : ALL) {
            assertEquals(p, answer(welcome, true));
        }
        // After four answers no further prompt is queued; Phone.next then gives the login screen.
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        assertTrue(Phone.next(welcome) instanceof LoginActivity);
    }

    @Test
    public void refusedPermissionAsksToOpenSettingsOrCloses() throws Exception {
        Activity welcome = freshLaunch();
        answer(welcome, true);
        // The second prompt, location in ALL's order, is refused; the dialog's message is compared
        // exactly, and its positive button opens this package's app-details settings.
        answer(welcome, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请在 设置-应用管理 中开启此应用的定位授权。", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        Intent settings = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Phone.app().getPackageName(), settings.getData().getSchemeSpecificPart());

        // On a new launch the first prompt is refused, and the dialog's negative button finishes
        // the screen.
        Activity again = Phone.launch();
        answer(again, false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void closingTheLastPromptRoutesOnce() throws Exception {
        Phone.startServer();
        SqlUtil.db.dropTable(UserBean.class);
        // Three permissions are granted up front, so READ_PHONE_STATE is the only prompt.
        shadowOf(Phone.app()).grantPermissions(WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, CAMERA);
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(READ_PHONE_STATE, answer(welcome.get(), true));
        welcome.pause().resume(); // the prompt closes
        // After the prompt closes and 700 ms pass, login is started exactly once: the second read
        // must find nothing queued.
        Phone.settle(700);
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
    }

    @Test
    public void skipRoutesAtOnceWithoutPermissions() throws Exception {
        Activity welcome = freshLaunch();
        // Clears the permission prompt that launch started, so the next started activity is the
        // one jump_btn routes to.
        shadowOf(welcome).clearNextStartedActivities();
        Phone.tap(welcome, "jump_btn");
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void storedAccountLogsInAutomatically() throws Exception {
        Phone.signIn("bob@mehooh.test", "bob12345");
        // Logs IM out while the stored UserBean stays, so the welcome screen must log in again
        // from storage; both callbacks ignore the outcome.
        TIMManager.getInstance().logout(new TIMCallBack() {
            public void onError(int code, String desc) {
            }

            public void onSuccess() {
            }
        });
        shadowOf(Phone.app()).grantPermissions(ALL);
        Activity welcome = Phone.launch();
        assertTrue(Phone.next(welcome) instanceof MainActivity);
        assertEquals("u10002", TIMManager.getInstance().getLoginUser());
        assertEquals("10002", SqlUtil.getUser().getId());
    }

    @Test
    public void storedAccountRefusedByImStaysWithToast() throws Exception {
        Phone.signIn("bob@mehooh.test", "bob12345");
        // A blank timIdentifier in the stored row for id 10002 makes the IM login fail; the exact
        // error toast shows and the welcome screen stays open.
        SqlUtil.db.update(UserBean.class, WhereBuilder.b("id", "=", "10002"), new KeyValue("timIdentifier", ""));
        shadowOf(Phone.app()).grantPermissions(ALL);
        Activity welcome = Phone.launch();
        Phone.settle(700);
        assertEquals("登录失败, errCode = 6017, errInfo = empty identifier", ShadowToast.getTextOfLatestToast());
        assertTrue(!welcome.isFinishing());
    }
}
