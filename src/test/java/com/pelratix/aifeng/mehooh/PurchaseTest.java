/*
 * Robolectric tests for buying translation characters, gold and VIP through the app's shop
 * screens. BillingClient.payForTests decides whether a purchase goes through (true) or is
 * cancelled (false). Purchases for a friend need an IM friendship first: befriendAlice sets it up,
 * and chooseAlice picks her in the friend chooser and returns the choice to the shop through
 * MineSteps.back. The tests compare the shown balance before and after a purchase, along with the
 * local user record from SqlUtil.getUser and the latest toast. The @After here resets the pay
 * flag, and the one in PhoneUser waits for requests still running.
 */
package com.pelratix.aifeng.mehooh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriendRequest;
import com.tencent.imsdk.friendship.TIMFriendResult;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends PhoneUser {

    /**
     * payForTests is static, so a paying test would leave the next test paying as well unless it
     * is reset after each one.
     */
    @After
    public void unpaid() {
        BillingClient.payForTests = false;
    }

    /**
     * Callback that ignores both outcomes, so these IM logins go unchecked.
     */
    private static TIMCallBack ok() {
        return new TIMCallBack() {
            public void onError(int code, String desc) {
            }

            public void onSuccess() {
            }
        };
    }

    /** Makes alice and bob IM friends (alice asks, bob asks back), then logs in as bob through the app. */
    private static void befriendAlice() {
        // Friend-request callback that likewise ignores the result.
        TIMValueCallBack<TIMFriendResult> none = new TIMValueCallBack<TIMFriendResult>() {
            public void onError(int code, String desc) {
            }

            public void onSuccess(TIMFriendResult r) {
            }
        };
        // Order matters: u10001 logs in and asks u10002, then u10002 logs in and asks back. That
        // leaves the IM session as u10002 when the shop opens.
        TIMManager.getInstance().login("u10001", "sig-u10001", ok());
        TIMFriendshipManager.getInstance().addFriend(new TIMFriendRequest("u10002"), none);
        TIMManager.getInstance().login("u10002", "sig-u10002", ok());
        TIMFriendshipManager.getInstance().addFriend(new TIMFriendRequest("u10001"), none);
    }

    /** Friend mode, then picks alice in the friend chooser. */
    private static void chooseAlice(Activity shop, String friendRadio) {
        // The friend-mode radio id differs per screen: "radio_02" in the gold shop and "radio_2"
        // on the VIP screen.
        Phone.tap(shop, friendRadio);
        Phone.tap(shop, "friends_choose_tv");
        // Peeking leaves the chooser intent queued for Phone.next, and a copy is kept so
        // MineSteps.back can answer that same request.
        Intent request = shadowOf(shop).peekNextStartedActivity();
        Activity friends = Phone.next(shop);
        ContactListView list = find(friends.getWindow().getDecorView());
        // Clicks each row whose contact id is u10001; the row view is taken as child i, which
        // matches adapter position i while the list sits at its top.
        for (int i = 0; i < list.getCount(); i++) {
            if ("u10001".equals(list.getAdapter().getItem(i) == null ? null : ((com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean) list.getAdapter().getItem(i)).getId())) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        MineSteps.back(shop, friends, request);
    }

    /**
     * Depth-first search for the first ContactListView under v, or null when there is none.
     */
    private static ContactListView find(View v) {
        if (v instanceof ContactListView) {
            return (ContactListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ContactListView c = find(((ViewGroup) v).getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    @Test
    public void buyTranslationCharactersCreditsThemOnce() throws Exception {
        Activity shop = MineSteps.withProducts("bob@mehooh.test", "bob12345", "my_translate_layout");
        int before = Integer.parseInt(MineSteps.text(shop, "my_byte_num_tv"));
        // buyCheapest gives the balance after the purchase; the cheapest seeded pack adds 1000
        // characters.
        assertEquals(before + 1000, MineSteps.buyCheapest(shop, "my_byte_num_tv", true));
        // The local user record keeps the character count as a string.
        assertEquals(String.valueOf(before + 1000), SqlUtil.getUser().getCharacters());
    }

    @Test
    public void translationWithoutChoiceOrUnpaidIsRefused() throws Exception {
        Activity shop = MineSteps.withProducts("bob@mehooh.test", "bob12345", "my_translate_layout");
        // Tapping buy before choosing an amount is refused with the choose-number toast.
        Phone.tap(shop, "buy_btn");
        assertEquals(shop.getString(R.string.please_choose_number), Phone.toast());
        int before = Integer.parseInt(MineSteps.text(shop, "my_byte_num_tv"));
        // Unpaid (false), the purchase is cancelled: the balance is unchanged and the cancel toast
        // shows.
        assertEquals(before, MineSteps.buyCheapest(shop, "my_byte_num_tv", false));
        assertEquals(shop.getString(R.string.cancel_buy), Phone.toast());
        // After the cancel, another amount is picked and paid: that amount is credited.
        assertEquals(before + 3000, MineSteps.buy(shop, 1, "my_byte_num_tv", true));
    }

    @Test
    public void rechargeGoldForMyselfCreditsOnce() throws Exception {
        Activity shop = MineSteps.withProducts("bob@mehooh.test", "bob12345", "recharge_coin_layout");
        int before = Integer.parseInt(MineSteps.text(shop, "my_coin_num_tv"));
        // The cheapest gold pack adds 100.
        assertEquals(before + 100, MineSteps.buyCheapest(shop, "my_coin_num_tv", true));
    }

    @Test
    public void rechargeGoldForAFriendLeavesMyGoldAndClearsTheFriend() throws Exception {
        befriendAlice();
        Activity shop = MineSteps.withProducts("bob@mehooh.test", "bob12345", "recharge_coin_layout");
        int mine = Integer.parseInt(MineSteps.text(shop, "my_coin_num_tv"));
        chooseAlice(shop, "radio_02");
        // After the chooser returns, the friend field shows her name.
        assertTrue(MineSteps.text(shop, "friends_choose_tv").length() > 0);
        ((GridView) Phone.view(shop, "grid_view")).getChildAt(0).performClick();
        // Only now does billing pay, so the tap below goes through.
        BillingClient.payForTests = true;
        Phone.tap(shop, "buy_btn");
        Phone.waitFor(() -> "payment successful".equals(Phone.toast()));
        // After a successful friend purchase the friend field is cleared, and the buyer's own gold
        // is unchanged.
        assertEquals("", MineSteps.text(shop, "friends_choose_tv"));
        assertEquals(mine, Integer.parseInt(MineSteps.text(shop, "my_coin_num_tv")));
    }

    @Test
    public void rechargeMistakesAreRefused() throws Exception {
        Activity shop = MineSteps.withProducts("bob@mehooh.test", "bob12345", "recharge_coin_layout");
        // Friend mode with no friend chosen is refused first; back in self mode, the missing
        // amount is refused next.
        Phone.tap(shop, "radio_02");
        Phone.tap(shop, "buy_btn");
        assertEquals(shop.getString(R.string.please_choose_friend), Phone.toast());
        Phone.tap(shop, "radio_01");
        Phone.tap(shop, "buy_btn");
        assertEquals(shop.getString(R.string.please_choose_number), Phone.toast());
        int before = Integer.parseInt(MineSteps.text(shop, "my_coin_num_tv"));
        assertEquals(before, MineSteps.buyCheapest(shop, "my_coin_num_tv", false));
        assertEquals(shop.getString(R.string.cancel_buy), Phone.toast());
    }

    /**
     * Text of the view with the given id on VIP card page (page 0 is vip1, any other page is
     * vip2). The pager's children are found by their title, not by index, and the result is null
     * when no child matches.
     */
    private static String card(Activity vip, int page, String id) {
        androidx.viewpager.widget.ViewPager pager = Phone.view(vip, "scrollimg");
        // Jumps without animation, and the idle lets the pager lay out the new page's child.
        pager.setCurrentItem(page, false);
        Phone.idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = pager.getChildAt(i).findViewById(Phone.id("title_tv"));
            if (title.getText().toString().equals(vip.getString(page == 0 ? R.string.vip1 : R.string.vip2))) {
                return ((TextView) pager.getChildAt(i).findViewById(Phone.id(id))).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void vipCardsShowMyStatus() throws Exception {
        Activity vip = MineSteps.fromMine("update_vip_layout");
        // Both VIP cards read "unopen" for the user that MineSteps.fromMine signs in.
        assertEquals(vip.getString(R.string.unopen), card(vip, 0, "vip_state_tv"));
        assertEquals(vip.getString(R.string.unopen), card(vip, 1, "vip_state_tv"));
    }

    @Test
    public void buyVipForMyselfShowsTheNewEndDate() throws Exception {
        Activity vip = MineSteps.fromMine("erin@mehooh.test", "erin1234", "update_vip_layout");
        // Waits for the product list to fill before buying; the null check covers the time before
        // the layout is found.
        Phone.waitFor(() -> Phone.view(vip, "sku_layout") != null && ((ViewGroup) Phone.view(vip, "sku_layout")).getChildCount() > 0);
        BillingClient.payForTests = true;
        Phone.tap(vip, "buy_btn");
        // Waits until card 0 switches to "using" after the paid purchase.
        Phone.waitFor(() -> vip.getString(R.string.using).equals(card(vip, 0, "vip_state_tv")));
        assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
        // The end date must end in the form yyyy-mm-dd.
        assertTrue(card(vip, 0, "vip_end_time_tv").matches(".*\\d{4}-\\d{2}-\\d{2}"));
        // A VIP purchase for oneself stores grade "1" locally.
        assertEquals("1", SqlUtil.getUser().getGrade());
    }

    @Test
    public void buyVipForAFriendKeepsMyStatus() throws Exception {
        befriendAlice();
        Activity vip = MineSteps.fromMine("update_vip_layout");
        Phone.waitFor(() -> ((ViewGroup) Phone.view(vip, "sku_layout")).getChildCount() > 0);
        chooseAlice(vip, "radio_2");
        BillingClient.payForTests = true;
        Phone.tap(vip, "buy_btn");
        Phone.waitFor(() -> "payment successful".equals(Phone.toast()));
        // Buying for a friend leaves the buyer's own card at "unopen".
        assertEquals(vip.getString(R.string.unopen), card(vip, 0, "vip_state_tv"));
    }

    @Test
    public void vipMistakesAreRefused() throws Exception {
        Activity main = MineSteps.mainTab("bob@mehooh.test", "bob12345", "rb_5");
        Phone.tap(main, "update_vip_layout");
        // The VIP intent is taken here and the activity is only created, not started, so its
        // product query has not been answered yet.
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity vip = org.robolectric.Robolectric.buildActivity(com.pelratix.aifeng.mehooh.ui.UpdateVipActivity.class, intent).create().get();
        // Buying before products load is refused with the no-goods-info toast.
        Phone.press(Phone.view(vip, "buy_btn")); // without running the looper
        assertEquals(vip.getString(R.string.un_get_good_info), Phone.toast());
        // Running the looper lets the products arrive before the next checks.
        Phone.idle();
        Phone.tap(vip, "radio_2");
        Phone.tap(vip, "buy_btn");
        assertEquals(vip.getString(R.string.please_choose_friend), Phone.toast());
        Phone.tap(vip, "radio_1");
        Phone.tap(vip, "buy_btn");
        // payForTests is false here, so buying for oneself ends in the cancel toast and the grade
        // stays "0".
        Phone.waitFor(() -> vip.getString(R.string.cancel_buy).equals(Phone.toast()));
        assertEquals(vip.getString(R.string.cancel_buy), Phone.toast());
        assertEquals("0", SqlUtil.getUser().getGrade());
    }
}
