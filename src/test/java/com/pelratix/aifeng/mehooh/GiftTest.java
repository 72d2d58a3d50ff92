/*
 * Opens SendGiftActivity for a recipient after sign-in, picks a gift by the price text in its
 * grid, and checks the outcome on the backend and the screen. A sent gift must cost the sender 10
 * coins and raise the recipient's giftnum by one. Sending with no gift chosen, or without enough
 * coins, is refused, and the second case offers a recharge.
 */
package com.pelratix.aifeng.mehooh;

import static com.pelratix.aifeng.mehooh.PeopleKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.pelratix.aifeng.mehooh.ui.SendGiftActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SendGiftActivity: send a gift with gold coins, and its mistakes (jobs 129-130). */
@RunWith(RobolectricTestRunner.class)
public class GiftTest extends PhoneUser {
    private Activity shop;

    private void shop(String email, String password, String to) throws Exception {
        Phone.signIn(email, password);
        // The recipient goes in the "id" extra exactly as the test passes it.
        shop = Phone.open(new Intent(Phone.app(), SendGiftActivity.class).putExtra("id", to));
    }

    /** Picks the gift with this price. */
    private void pick(String price) {
        // Waits for the grid cell showing the price, clicks it, then waits until that cell's
        // select_iv is shown, which marks the choice.
        GridView grid = Phone.view(shop, "grid_view");
        Phone.waitFor(() -> row(grid, price) != null);
        View gift = row(grid, price);
        click(gift);
        Phone.waitFor(() -> row(grid, price).findViewById(Phone.id("select_iv")).isShown());
    }

    @Test
    public void sendRoseCostsTenCoins() throws Throwable {
        // Coins are bought first so the sender can pay. Gold and giftnum are read beforehand so
        // the assertions compare differences, not fixed totals.
        MineSteps.buyGold("frank@mehooh.test", "frank123");
        int gold = gold("10006"), gifts = post("user/getUserinfo.cs", "{\"id\":\"10005\"}").getAsJsonObject("data").get("giftnum").getAsInt();
        shop("frank@mehooh.test", "frank123", "u10005");
        pick("10");
        click(Phone.view(shop, "send_btn"));
        Phone.waitFor(shop::isFinishing);
        assertEquals("gift sent successfully", Phone.toast());
        assertEquals(gold - 10, gold("10006"));
        assertEquals(gifts + 1, post("user/getUserinfo.cs", "{\"id\":\"10005\"}").getAsJsonObject("data").get("giftnum").getAsInt());
    }

    @Test
    public void noGiftOrTooFewCoinsIsRefused() throws Exception {
        // The first send, with no gift chosen, gives a toast. After picking the 10-coin gift, this
        // account's balance triggers the recharge question; answering yes starts
        // RechargeCoinActivity while the shop stays open.
        shop("erin@mehooh.test", "erin1234", "u10006");
        click(Phone.view(shop, "send_btn"));
        assertEquals("Please choose a gift", Phone.toast());
        pick("10");
        click(Phone.view(shop, "send_btn"));
        assertEquals("You do not have enough coins. Recharge now?", dialog());
        answer(true);
        assertEquals("RechargeCoinActivity", screenOf(started(shop)));
        assertTrue(!shop.isFinishing());
    }
}
