/*
 * Follows the two ways the app starts. A fresh install with no stored user goes from the welcome
 * screen to login once every permission is allowed. Signing in a seeded account reaches
 * MainActivity, whose home list is filled from the backend that Phone starts.
 */
package com.pelratix.aifeng.mehooh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.pelratix.aifeng.mehooh.bean.UserBean;
import com.pelratix.aifeng.mehooh.ui.LoginActivity;
import com.pelratix.aifeng.mehooh.ui.MainActivity;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends PhoneUser {

    @Test
    public void freshInstallGoesFromWelcomeToLogin() throws Exception {
        Phone.startServer();
        // Dropping the UserBean table leaves no stored account, so the welcome screen routes to
        // login.
        SqlUtil.db.dropTable(UserBean.class);
        Activity welcome = Phone.launch();
        assertEquals("WelcomeActivity", welcome.getClass().getSimpleName());
        Phone.allowAll(welcome);
        Activity next = Phone.next(welcome);
        assertTrue(next instanceof LoginActivity);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void seededLoginReachesMainWithHomeListFromBackend() throws Exception {
        Activity main = Phone.signIn("bob@mehooh.test", "bob12345");
        assertTrue(main instanceof MainActivity);
        // Bob's stored IM identifier is his backend id 10002 with a "u" in front.
        assertEquals("u10002", SqlUtil.getUser().getTimIdentifier());
        RecyclerView list = Phone.view(main, "recycleview");
        // The list loads after the screen opens, so the test waits for an adapter with at least
        // one row before reading the screen text.
        Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertTrue(Phone.screen(main).contains("Alice"));
    }
}
