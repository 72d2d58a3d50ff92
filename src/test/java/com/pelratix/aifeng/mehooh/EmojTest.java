/*
 * Robolectric tests for the emoji pack shop reached from the Mine tab: the list with price
 * buttons, pack details, the payment screen, a purchase with gold, and a refusal when the balance
 * is too low. shop and pay are static so ChatTest can reuse them to buy a pack before checking the
 * face panel. Rows are found by their name_tv text, using the cell lookup of AlbumMineTest.
 */
package com.pelratix.aifeng.mehooh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelratix.aifeng.mehooh.utils.SqlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojTest extends PhoneUser {

    static Activity shop(String email, String password) throws Exception {
        Activity shop = MineSteps.fromMine(email, password, "my_emoj_layout");
        AdapterView<?> list = Phone.view(shop, "listview");
        // Waits until the Love notes row is drawn, so the list has loaded before callers look up
        // rows.
        Phone.waitFor(() -> row(shop, "Love notes") != null);
        return shop;
    }

    private static View row(Activity shop, String title) {
        return AlbumMineTest.cell((AdapterView<?>) Phone.view(shop, "listview"), "name_tv", title);
    }

    /** Taps a pack's buy button in the shop, then pay on the screen it opens; gives that screen. */
    static Activity pay(Activity shop, String title) {
        // The row's buy button opens the payment screen, and its own buy_btn pays; the call
        // returns at once without waiting for the server's answer.
        row(shop, title).findViewById(Phone.id("buy_btn")).performClick();
        Activity pay = Phone.next(shop);
        Phone.tap(pay, "buy_btn");
        return pay;
    }

    private static String buyText(Activity shop, String title) {
        return ((android.widget.TextView) row(shop, title).findViewById(Phone.id("buy_btn"))).getText().toString();
    }

    @Test
    public void shopListsPacksWithTheirPriceButtons() throws Exception {
        Activity shop = shop("bob@mehooh.test", "bob12345");
        // The button text is the price followed by the emoj_price_buy string, for example 50 for
        // Love notes and 30 for Happy cats.
        assertEquals("50" + shop.getString(R.string.emoj_price_buy), buyText(shop, "Love notes"));
        assertEquals("30" + shop.getString(R.string.emoj_price_buy), buyText(shop, "Happy cats"));
        assertTrue(Phone.screen(shop).contains("Weather"));
    }

    @Test
    public void packDetailsShowTitleIntroAndImages() throws Exception {
        Activity shop = shop("bob@mehooh.test", "bob12345");
        row(shop, "Happy cats").performClick();
        Activity detail = Phone.next(shop);
        assertEquals("Happy cats", MineSteps.text(detail, "name_tv"));
        assertEquals("Four cheerful cats", MineSteps.text(detail, "desc_tv"));
        assertEquals(4, ((GridView) Phone.view(detail, "grid_view")).getAdapter().getCount());
    }

    @Test
    public void buyButtonOpensPaymentWithBalanceAndPrice() throws Exception {
        Activity shop = shop("bob@mehooh.test", "bob12345");
        row(shop, "Love notes").findViewById(Phone.id("buy_btn")).performClick();
        Activity pay = Phone.next(shop);
        // The payment screen shows the balance from the local record, the price, and the price
        // negated as the change.
        assertEquals(SqlUtil.getUser().getAmount(), MineSteps.text(pay, "my_coin_num_tv"));
        assertEquals("50", MineSteps.text(pay, "pay_coin_num_tv"));
        assertEquals("-50", MineSteps.text(pay, "coin_num_tv_1"));
    }

    @Test
    public void payWithGoldFromDetailsOwnsThePack() throws Exception {
        // Gold is bought first so the account can pay; Weather costs 20, so the balance must drop
        // by exactly that much.
        MineSteps.buyGold("bob@mehooh.test", "bob12345");
        Activity shop = shop("bob@mehooh.test", "bob12345");
        int gold = Integer.parseInt(SqlUtil.getUser().getAmount());
        row(shop, "Weather").performClick();
        Activity detail = Phone.next(shop);
        Phone.tap(detail, "buy_btn");
        Intent request = shadowOf(detail).peekNextStartedActivity();
        Activity pay = Phone.next(detail);
        Phone.tap(pay, "buy_btn");
        Phone.waitFor(pay::isFinishing);
        assertEquals("purchase successful", Phone.toast());
        assertEquals(gold - 20, Integer.parseInt(SqlUtil.getUser().getAmount()));
        MineSteps.back(detail, pay, request);
        assertTrue(detail.isFinishing());
        // Pausing and resuming the shop through instrumentation triggers its resume handling. The
        // test then waits until the Weather row's buy button is GONE, which marks the pack as
        // owned.
        android.app.Instrumentation phone = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnPause(shop);
        phone.callActivityOnResume(shop);
        Phone.waitFor(() -> row(shop, "Weather") != null
                && row(shop, "Weather").findViewById(Phone.id("buy_btn")).getVisibility() == View.GONE);
        assertEquals(View.GONE, row(shop, "Weather").findViewById(Phone.id("buy_btn")).getVisibility());
    }

    @Test
    public void tooFewCoinsIsRefusedByTheServer() throws Exception {
        Activity shop = shop("erin@mehooh.test", "erin1234");
        Activity pay = pay(shop, "Love notes");
        // Waits for any toast, which must be the server's refusal; the payment screen stays open
        // and the local balance stays at 0.
        Phone.waitFor(() -> !Phone.toast().isEmpty());
        assertEquals("insufficient gold", Phone.toast());
        assertFalse(pay.isFinishing());
        assertEquals("0", SqlUtil.getUser().getAmount());
    }
}
