/*
 * Robolectric tests for the Me tab (rb_5) of Main. They check that the profile is redrawn from the
 * server over a stale local row, and that the tab keeps working when the profile answer comes late
 * or finds no user. They also cover the customer-service entry and the confirm-then-logout flow.
 * mine opens the tab and waits until its requests are answered. tap, text and tapButton then act
 * on the tab's view tree or a dialog's decor view.
 */
package com.pelratix.aifeng.mehooh;

import static com.pelratix.aifeng.mehooh.LoginTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelratix.aifeng.mehooh.bean.UserBean;
import com.pelratix.aifeng.mehooh.ui.ChatActivity;
import com.pelratix.aifeng.mehooh.ui.LoginActivity;
import com.pelratix.aifeng.mehooh.ui.MainActivity;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;

@RunWith(RobolectricTestRunner.class)
public class MineTest extends PhoneUser {

    /** Opens the Me tab and waits for the answers to its requests; gives the tab's view. */
    static View mine(FragmentActivity main) throws ReflectiveOperationException {
        // The click goes to rb_5 inside radiogroup rather than through Phone.tap.
        Phone.view(main, "radiogroup").findViewById(Phone.id("rb_5")).performClick();
        // The tab's commit is posted: run it now, so Me's requests are out before quiet() waits.
        main.getSupportFragmentManager().executePendingTransactions();
        Phone.quiet();
        // The fragment is looked up by its "mine" tag after the pending commit has run.
        return main.getSupportFragmentManager().findFragmentByTag("mine").getView();
    }

    static void tap(View root, String name) {
        // idle() runs whatever the click handler posted before the caller asserts.
        Phone.press(root.findViewById(Phone.id(name)));
        Phone.idle();
    }

    private static String text(View root, String name) {
        return ((TextView) root.findViewById(Phone.id(name))).getText().toString();
    }

    /**
     * Depth-first walk that clicks every TextView (Button included) whose text equals the label,
     * so two matching views would both be clicked. idle() runs at every level of the recursion.
     */
    private static void tapButton(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            tapButton(((ViewGroup) v).getChildAt(i), label);
        }
        Phone.idle();
    }

    @Test
    public void meTabShowsProfileFreshFromServer() throws Exception {
        FragmentActivity main = (FragmentActivity) Phone.signIn("bob@mehooh.test", "bob12345");
        // Writes a wrong nick into the cached user first. Waiting for the name to read right then
        // proves the tab drew the server's answer, and the saved nick shows that the answer was
        // written back to SqlUtil.
        SqlUtil.db.update(UserBean.class, WhereBuilder.b("id", "=", "10002"), new KeyValue("nick", "Stale"));
        View me = mine(main);
        Phone.waitFor(() -> text(me, "name_tv").equals("Bob"));
        assertEquals("Bob", text(me, "name_tv"));
        assertEquals("ID: 80010002", text(me, "id_tv"));
        assertEquals(str(R.string.sign) + ": Guitar and mountains", text(me, "sign_tv"));
        assertEquals(View.GONE, me.findViewById(Phone.id("vip_iv")).getVisibility());
        UserBean saved = SqlUtil.getUser();
        assertEquals("Bob", saved.getNick());
        assertEquals("" + saved.getVisitornum(), text(me, "visitor_num_tv"));
        assertEquals("" + saved.getAlbumnum(), text(me, "photo_num_tv"));
        assertEquals("" + saved.getGiftnum(), text(me, "gift_num_tv"));
    }

    @Test
    public void lateOrMissingProfileAnswerKeepsTheTabWorking() throws Exception {
        Phone.signIn("bob@mehooh.test", "bob12345");
        // A first Main opens its Me tab and is destroyed before quiet(). The profile answer
        // therefore lands on a dead screen, and the following steps must still work.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        Phone.view(left.get(), "radiogroup").findViewById(Phone.id("rb_5")).performClick();
        left.get().getSupportFragmentManager().executePendingTransactions();
        left.pause().stop().destroy();
        Phone.quiet();

        // Rewrites the stored id so the profile request finds no user. The tab must toast no_data,
        // and my moments must still start with the local id 10099.
        SqlUtil.db.update(UserBean.class, WhereBuilder.b("id", "=", "10002"), new KeyValue("id", "10099"));
        FragmentActivity main = Phone.open(new Intent(Phone.app(), MainActivity.class));
        View me = mine(main);
        assertEquals(str(R.string.no_data), Phone.toast());
        tap(me, "my_dynamic_layout");
        assertEquals("10099", shadowOf(main).getNextStartedActivity().getStringExtra("userId"));
    }

    @Test
    public void customerServiceOpensSupportChat() throws Exception {
        FragmentActivity main = (FragmentActivity) Phone.signIn("bob@mehooh.test", "bob12345");
        tap(mine(main), "customer_service_layout");
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatInfo info = (ChatInfo) chat.getSerializableExtra("chatInfo");
        // The support chat is opened by id through a ChatInfo extra. The opened screen must show
        // the customer_service title.
        assertEquals("tim_support_account", info.getId());
        assertTrue(Phone.screen(Phone.open(chat)).contains(str(R.string.customer_service)));
    }

    @Test
    public void logoutAsksFirstThenClearsAccountAndShowsLogin() throws Exception {
        FragmentActivity main = (FragmentActivity) Phone.signIn("bob@mehooh.test", "bob12345");
        View me = mine(main);
        // First pass: cancel closes the dialog and keeps both the local user and Main. Second
        // pass: confirming clears the local user and the IM login, then opens Login while Main
        // finishes.
        tap(me, "logout_btn");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(Phone.screen(main).contains(str(R.string.are_you_logout)));
        tapButton(ask.getWindow().getDecorView(), str(R.string.cancel));
        assertFalse(ask.isShowing());
        assertNotNull(SqlUtil.getUser());
        assertFalse(main.isFinishing());

        tap(me, "logout_btn");
        tapButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), str(R.string.sure));
        assertNull(SqlUtil.getUser());
        assertNull(TIMManager.getInstance().getLoginUser());
        assertTrue(Phone.next(main) instanceof LoginActivity);
        assertTrue(main.isFinishing());
    }
}
