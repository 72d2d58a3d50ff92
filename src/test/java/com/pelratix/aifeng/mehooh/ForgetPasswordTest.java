/*
 * Drives ForgetPasswordActivity against the local backend: it requests a mailed code, reads that
 * code back with BackendServer.mailedCode, and commits the code with a new password. The helpers
 * build on each other: open() starts the server and the screen, requestCode() adds a code request,
 * tapCommit() fills and submits the form, and reset() chains them for one account. A successful
 * reset changes a shared seeded account, so the reset test sets the old password back in a finally
 * block.
 */
package com.pelratix.aifeng.mehooh;

import static com.pelratix.aifeng.mehooh.LoginTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.pelratix.aifeng.mehooh.ui.ForgetPasswordActivity;
import com.pelratix.aifeng.mehooh.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import mehooh.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest extends PhoneUser {
    /**
     * The account whose password the reset tests change and then restore.
     */
    private static final String DAVE = "dave@mehooh.test";

    private static ForgetPasswordActivity open() throws Exception {
        Phone.startServer();
        return Phone.open(new Intent(Phone.app(), ForgetPasswordActivity.class));
    }

    /** Asks for a code for the e-mail and waits for the answer. */
    private static ForgetPasswordActivity requestCode(String email) throws Exception {
        // Reads the activity's loadingDialog field; the dialog closing marks the backend's answer
        // as handled.
        ForgetPasswordActivity fp = open();
        Phone.type(fp, "email_et", email);
        Phone.tap(fp, "send_code_btn");
        Phone.waitFor(() -> !fp.loadingDialog.isShowing());
        return fp;
    }

    /**
     * Types all three fields every time, so an empty string really clears a value typed by an
     * earlier call.
     */
    private static void tapCommit(ForgetPasswordActivity fp, String code, String pwd, String sure) {
        Phone.type(fp, "code_et", code);
        Phone.type(fp, "pwd_et", pwd);
        Phone.type(fp, "sure_pwd_et", sure);
        Phone.tap(fp, "commit_btn");
    }

    /** Resets dave's password through the screen with the code from the mail. */
    private static ForgetPasswordActivity reset(String pwd) throws Exception {
        ForgetPasswordActivity fp = requestCode(DAVE);
        // Uses the code the backend mailed to the account, then waits for the screen to finish,
        // which it does on success.
        tapCommit(fp, BackendServer.mailedCode(DAVE, 2), pwd, pwd);
        Phone.waitFor(fp::isFinishing);
        return fp;
    }

    @Test
    public void codeRequestStartsCountdownThenAllowsResend() throws Exception {
        ForgetPasswordActivity fp = requestCode(DAVE);
        Button send = Phone.view(fp, "send_code_btn");
        // While counting down the button is disabled and shows digits followed by " s"; the mailed
        // code is six digits.
        assertFalse(send.isEnabled());
        assertTrue(send.getText().toString().matches("\\d+ s"));
        assertTrue(BackendServer.mailedCode(DAVE, 2).matches("\\d{6}"));
        // Advancing the main looper by 61 seconds runs out the countdown, so the button must read
        // resend and be enabled again.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(str(R.string.resend), send.getText().toString());
        assertTrue(send.isEnabled());
    }

    @Test
    public void codeRequestMistakesAreToldWithoutCountdown() throws Exception {
        ForgetPasswordActivity fp = open();
        Button send = Phone.view(fp, "send_code_btn");
        // An empty address gives email_hint, and the malformed "dave@" gives email_error. The
        // button stays enabled, so neither mistake starts the countdown.
        Phone.tap(fp, "send_code_btn");
        assertEquals(str(R.string.email_hint), Phone.toast());
        Phone.type(fp, "email_et", "dave@");
        Phone.tap(fp, "send_code_btn");
        assertEquals(str(R.string.email_error), Phone.toast());
        assertTrue(send.isEnabled());
        // An unregistered address passes the local checks and gets the backend's message as a
        // toast.
        requestCode("nobody@mehooh.test");
        assertEquals("account not registered", Phone.toast());
    }

    @Test
    public void resetWithMailedCodeChangesPassword() throws Exception {
        try {
            ForgetPasswordActivity fp = reset("dave5678");
            assertTrue(fp.isFinishing());
            assertEquals("password reset", Phone.toast());
            assertTrue(Phone.signIn(DAVE, "dave5678") instanceof MainActivity);
        } finally {
            // Runs even if an assertion fails, because other tests sign in with the old password.
            reset("dave1234");
        }
    }

    @Test
    public void resetMistakesAreToldAndKeepTheScreen() throws Exception {
        ForgetPasswordActivity fp = open();
        // An empty code gives code_hint, and a six-digit code entered before any code was
        // requested gives code_error.
        tapCommit(fp, "", "abc123", "abc123");
        assertEquals(str(R.string.code_hint), Phone.toast());
        tapCommit(fp, "123456", "abc123", "abc123");
        assertEquals(str(R.string.code_error), Phone.toast());
        fp = requestCode(DAVE);
        String code = BackendServer.mailedCode(DAVE, 2);
        // With a valid code the password checks run in this order: empty password, empty
        // confirmation, too short ("abc"), and mismatch. The screen stays open after each one.
        tapCommit(fp, code, "", "");
        assertEquals(str(R.string.pwd_hint), Phone.toast());
        tapCommit(fp, code, "abc123", "");
        assertEquals(str(R.string.sure_password_hint), Phone.toast());
        tapCommit(fp, code, "abc", "abc");
        assertEquals(str(R.string.new_password_error_hint), Phone.toast());
        tapCommit(fp, code, "abc123", "abc124");
        assertEquals(str(R.string.pwd_not_same), Phone.toast());
        assertFalse(fp.isFinishing());
    }
}
