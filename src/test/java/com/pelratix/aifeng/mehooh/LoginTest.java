/*
 * Covers the login screen: field checks, a wrong password, the link to password reset, and the
 * page shown when there is no network. login() starts the backend, drops the stored user and opens
 * LoginActivity, so each test starts signed out and can assert that no user was saved. str(),
 * networkOff() and networkOn() are package-visible helpers, and ForgetPasswordTest imports str().
 */
package com.pelratix.aifeng.mehooh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelratix.aifeng.mehooh.bean.UserBean;
import com.pelratix.aifeng.mehooh.ui.ForgetPasswordActivity;
import com.pelratix.aifeng.mehooh.ui.LoginActivity;
import com.pelratix.aifeng.mehooh.ui.NoNetWorkActivity;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends PhoneUser {

    /**
     * Looks up an app string resource, so expected toasts follow the app's own text.
     */
    static String str(int id) {
        return Phone.app().getString(id);
    }

    /** Turns the network off; gives what networkOn takes to turn it back on. */
    static NetworkInfo networkOff() {
        // Saves the active network info, then clears it through networkOn(null). The saved value
        // can be passed to networkOn() to turn the network back on.
        NetworkInfo on = ((ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        networkOn(null);
        return on;
    }

    static void networkOn(NetworkInfo on) {
        shadowOf((ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on);
    }

    private static Activity login() throws Exception {
        Phone.startServer();
        // With the UserBean table gone no user is stored, so assertNull(SqlUtil.getUser()) later
        // shows that login saved nothing.
        SqlUtil.db.dropTable(UserBean.class);
        return Phone.open(new Intent(Phone.app(), LoginActivity.class));
    }

    @Test
    public void loginMistakesAreToldAndKeepTheScreen() throws Exception {
        Activity login = login();
        // The checks run in order: email first, then password. Only a complete form reaches the
        // backend, whose rejection is awaited as a toast.
        Phone.tap(login, "login_btn");
        assertEquals(str(R.string.email_hint), Phone.toast());
        Phone.type(login, "email_et", "bob@mehooh.test");
        Phone.tap(login, "login_btn");
        assertEquals(str(R.string.pwd_hint), Phone.toast());
        Phone.type(login, "pwd_et", "wrong999");
        Phone.tap(login, "login_btn");
        Phone.waitFor(() -> "wrong account or password".equals(Phone.toast()));
        assertEquals("wrong account or password", Phone.toast());
        assertNull(SqlUtil.getUser());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordLinkOpensReset() throws Exception {
        Activity login = login();
        Phone.tap(login, "forget_tv");
        assertTrue(Phone.next(login) instanceof ForgetPasswordActivity);
    }

    @Test
    public void requestWithNetworkOffOpensNoNetworkPage() throws Exception {
        Activity login = login();
        // With no active network, tapping login opens NoNetWorkActivity and stores no user.
        networkOff();
        Phone.type(login, "email_et", "bob@mehooh.test");
        Phone.type(login, "pwd_et", "bob12345");
        Phone.tap(login, "login_btn");
        Activity page = Phone.next(login);
        assertTrue(page instanceof NoNetWorkActivity);
        assertTrue(Phone.screen(page).contains("No network connection."));
        assertNull(SqlUtil.getUser());
    }
}
