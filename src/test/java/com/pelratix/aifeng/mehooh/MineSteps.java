package com.pelratix.aifeng.mehooh;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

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
