package com.pelratix.aifeng.mehooh;

import android.app.Activity;
import android.widget.RadioButton;

import com.pelratix.aifeng.mehooh.bean.UserBean;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: `mvn -B test -Dtest=StartApp [-Daccount=E-MAIL -Dpassword=PASSWORD]`.
 * Starts the backend replacement, then the app as the phone does (App, then the manifest's launcher
 * activity, each permission allowed), and prints and photographs every screen it reaches under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {
    private final File dir = new File("../screens");
    private int count;

    @Test
    public void start() throws Exception {
        Phone.startServer();
        SqlUtil.db.dropTable(UserBean.class); // a fresh install: no account stored
        System.out.println("backend replacement at " + Phone.server);
        Activity screen = Phone.launch();
        show(screen);
        Phone.allowAll(screen);
        screen = Phone.next(screen);
        show(screen);
        String account = System.getProperty("account");
        if (account == null || screen == null) {
            return;
        }
        Phone.type(screen, "email_et", account);
        Phone.type(screen, "pwd_et", System.getProperty("password", ""));
        Phone.tap(screen, "login_btn");
        Activity main = Phone.next(screen);
        show(screen);
        if (main == null) {
            return;
        }
        for (int tab = 1; tab <= 5; tab++) {
            RadioButton button = main.findViewById(Phone.id("radiogroup")).findViewById(Phone.id("rb_" + tab));
            button.performClick();
            Phone.settle(1500);
            show(main);
        }
    }

    private void show(Activity screen) throws Exception {
        if (screen == null) {
            return;
        }
        System.out.println("SCREEN " + Phone.screen(screen));
        String name = (++count) + "-" + screen.getClass().getSimpleName();
        System.out.println("  saved " + Phone.photo(screen, dir, name).getCanonicalPath());
    }
}
