package com.pelratix.aifeng.mehooh;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.android.billingclient.api.BillingClient;
import com.pelratix.aifeng.mehooh.utils.SqlUtil;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Steps shared by the t-shop tests: the Mine tab, the camera app, the image picker. */
final class MineSteps {
    private MineSteps() {
    }

    /** Logs in (storage and camera allowed at Welcome), opens the given tab of Main, gives Main. */
    static Activity mainTab(String email, String password, String tab) throws Exception {
        shadowOf(Phone.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity main = Phone.signIn(email, password);
        Phone.tap(main, tab);
        Phone.settle(300);
        return main;
    }

    /** Logs in as bob and taps the given row of the Mine tab; gives the screen it opens. */
    static Activity fromMine(String row) throws Exception {
        return fromMine("bob@mehooh.test", "bob12345", row);
    }

    static Activity fromMine(String email, String password, String row) throws Exception {
        Activity main = mainTab(email, password, "rb_5");
        Phone.tap(main, row);
        return Phone.next(main);
    }

    /** Logs in and opens a shop row of the Mine tab once its products have come. */
    static Activity withProducts(String email, String password, String row) throws Exception {
        Activity shop = fromMine(email, password, row);
        Phone.waitFor(() -> ((GridView) Phone.view(shop, "grid_view")).getChildCount() > 0);
        return shop;
    }

    /** Taps the cheapest product and buy, paid or not; gives the number the screen shows once it settles. */
    static int buyCheapest(Activity shop, String numberId, boolean paid) {
        return buy(shop, 0, numberId, paid);
    }

    /** The same for the product at the given place in the grid. */
    static int buy(Activity shop, int product, String numberId, boolean paid) {
        ((GridView) Phone.view(shop, "grid_view")).getChildAt(product).performClick();
        BillingClient.payForTests = paid;
        try {
            String before = text(shop, numberId);
            Phone.tap(shop, "buy_btn");
            Phone.waitFor(() -> !text(shop, numberId).equals(before) || !Phone.toast().isEmpty() && !paid);
            Phone.settle(500);
            return Integer.parseInt(text(shop, numberId));
        } finally {
            BillingClient.payForTests = false;
        }
    }

    /** Recharges the cheapest gold coins for oneself, paid as a person pays in the store. */
    static void buyGold(String email, String password) throws Exception {
        buyCheapest(withProducts(email, password, "recharge_coin_layout"), "my_coin_num_tv", true);
    }

    /** Buys the first membership of the tier (1: VIP1, 2: VIP2) for oneself, paid as a person pays in the store. */
    static void buyVip(String email, String password, int tier) throws Exception {
        buyVip(mainTab(email, password, "rb_5"), tier);
    }

    /** The same from the Mine tab of a Main that is already open. */
    static void buyVip(Activity main, int tier) throws Exception {
        Phone.tap(main, "rb_5");
        Phone.tap(main, "update_vip_layout");
        Activity vip = Phone.next(main);
        Phone.waitFor(() -> ((ViewGroup) Phone.view(vip, "sku_layout")).getChildCount() > 0);
        Phone.tap(vip, tier == 2 ? "radio_02" : "radio_01");
        BillingClient.payForTests = true;
        try {
            Phone.tap(vip, "buy_btn");
            Phone.waitFor(() -> "payment successful".equals(Phone.toast()) && String.valueOf(tier).equals(SqlUtil.getUser().getGrade()));
            Phone.quiet();
        } finally {
            BillingClient.payForTests = false;
        }
    }

    static String text(Activity a, String id) {
        return ((android.widget.TextView) Phone.view(a, id)).getText().toString();
    }

    /** Hands a screen's result back to the one that opened it for a result. */
    static void back(Activity from, Activity to, Intent request) {
        shadowOf(from).receiveResult(request, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        Phone.idle();
    }

    /** Answers the system image picker that `a` opened with the given number of PNG files. */
    static void pickImages(Activity a, int count) throws Exception {
        Intent pick = shadowOf(a).getNextStartedActivity();
        Intent data = new Intent();
        android.content.ClipData clip = null;
        for (int i = 0; i < count; i++) {
            File f = File.createTempFile("pick", ".png");
            try (OutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            if (clip == null) {
                clip = android.content.ClipData.newRawUri("img", Uri.fromFile(f));
            } else {
                clip.addItem(new android.content.ClipData.Item(Uri.fromFile(f)));
            }
        }
        data.setClipData(clip);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, data);
        Phone.idle();
    }

    /** Follows the recorder `from` opened and answers the camera app with a short video; the recorder's result goes back to `from`. */
    static void record(Activity from) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.VideoCamera";
        shadowOf(Phone.app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), camera);
        // FileProvider keeps the first test's data folder in a static cache; every Robolectric test has a new one.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        Intent request = shadowOf(from).peekNextStartedActivity();
        Activity recorder = Phone.next(from);
        Intent capture = shadowOf(recorder).getNextStartedActivity();
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File video = new File(recorder.getCacheDir(), out.getLastPathSegment());
        try (OutputStream o = new FileOutputStream(video)) {
            o.write(new byte[2048]);
        }
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(recorder).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Phone.idle();
        back(from, recorder, request);
    }
}
